// Stand-in for Minecraft 26.2's BlockItemStateProperties (the game is not served here).
package net.minecraft.world.item.component;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    /**
     * Adds every entry unchecked; Minecraft applies only properties the block defines.
     */
    public BlockState apply(BlockState state) {
        Map<String, String> values = new HashMap<>(state.values());
        values.putAll(properties);
        return new BlockState(state.getBlock(), Map.copyOf(values));
    }
}
