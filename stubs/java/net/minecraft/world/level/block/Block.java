// Stand-in for Minecraft 26.2's Block (the game is not served here): light emission, solidity, map colour.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public class Block {
    private final int lightEmission;
    private final boolean solid;
    private final MapColor mapColor;
    private final BlockState defaultState;

    public Block(int lightEmission, boolean solid, MapColor mapColor) {
        this.lightEmission = lightEmission;
        this.solid = solid;
        this.mapColor = mapColor;
        this.defaultState = new BlockState(this, Map.of());
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public int lightEmission() {
        return lightEmission;
    }

    public boolean solid() {
        return solid;
    }

    public MapColor mapColor() {
        return mapColor;
    }
}
