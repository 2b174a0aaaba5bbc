// Stand-in for Minecraft 26.2's LightmapRenderState (the game is not served here).
package net.minecraft.client.renderer.state;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class LightmapRenderState {
    public Vector3fc blockLightTint = new Vector3f(1.0F);
    public Vector3fc ambientColor = new Vector3f();
    public float blockFactor = 1.0F;
    public boolean needsUpdate;
}
