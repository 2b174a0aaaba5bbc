// Stand-in for Minecraft 26.2's BlockState (the game is not served here): a block and its property values.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public record BlockState(Block getBlock, Map<String, String> values) {
    public int getLightEmission() {
        return getBlock.lightEmission();
    }

    /**
     * Always empty here; in Minecraft, water and waterlogged states report their fluid.
     */
    public FluidState getFluidState() {
        return Fluids.EMPTY.defaultFluidState();
    }

    public boolean canOcclude() {
        return getBlock.solid();
    }

    public boolean isSolidRender() {
        return getBlock.solid();
    }

    public boolean propagatesSkylightDown() {
        return !getBlock.solid();
    }

    public MapColor getMapColor(BlockAndLightGetter level, BlockPos pos) {
        return getBlock.mapColor();
    }
}
