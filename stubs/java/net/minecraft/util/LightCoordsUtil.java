// Stand-in for Minecraft 26.2's LightCoordsUtil (the game is not served here): packed block and sky light.
package net.minecraft.util;

public final class LightCoordsUtil {
    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(int packed) {
        return packed >>> 4 & 0xF;
    }

    public static int withBlock(int packed, int block) {
        return packed & ~0xF0 | block << 4;
    }
}
