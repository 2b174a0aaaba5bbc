// Stand-in for Minecraft 26.2's LightmapRenderStateExtractor (the game is not served here): the vanilla lightmap state.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.LightmapRenderState;

import org.joml.Vector3f;

public class LightmapRenderStateExtractor {
    public void extract(LightmapRenderState renderState, float partialTick) {
        // Fixed values and partialTick ignored, unlike the game, which computes them each frame.
        renderState.blockLightTint = new Vector3f(1.0F, 0.85F, 0.7F);
        renderState.ambientColor = new Vector3f(0.0F, 0.0F, 0.0F);
        renderState.blockFactor = 1.0F;
        renderState.needsUpdate = false;
    }
}
