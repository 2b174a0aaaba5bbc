// Stand-in for Minecraft 26.2's SectionPos (the game is not served here).
package net.minecraft.core;

public final class SectionPos {
    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}
