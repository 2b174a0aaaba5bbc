// Stand-in for Minecraft 26.2's LevelExtractor (the game is not served here): the section ranges marked for rebuild.
package net.minecraft.client.renderer.extract;

import java.util.ArrayList;
import java.util.List;

public class LevelExtractor {
    public final List<int[]> dirtyRanges = new ArrayList<>();

    public void setSectionRangeDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Only records the range; the game schedules the sections for rebuild.
        dirtyRanges.add(new int[] {minX, minY, minZ, maxX, maxY, maxZ});
    }
}
