// Stand-in for Minecraft 26.2's Level (the game is not served here): placed blocks, air elsewhere; block
// light falls off by one a block from each emitting block, sky light is one level everywhere.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements BlockAndLightGetter {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final int skyLight;

    public Level(int skyLight) {
        this.skyLight = skyLight;
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos.immutable(), state);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            return skyLight;
        }
        int light = 0;
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos source = entry.getKey();
            int distance = Math.abs(source.getX() - pos.getX()) + Math.abs(source.getY() - pos.getY())
                + Math.abs(source.getZ() - pos.getZ());
            // Light passes through solid blocks here, unlike the game, where opaque blocks stop
            // it.
            light = Math.max(light, entry.getValue().getLightEmission() - distance);
        }
        return light;
    }
}
