// Stand-in for Minecraft 26.2's LightLayer (the game is not served here).
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
