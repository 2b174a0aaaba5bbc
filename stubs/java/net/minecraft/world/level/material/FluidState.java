// Stand-in for Minecraft 26.2's FluidState (the game is not served here).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public record FluidState(Fluid fluid) {
    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.tags.contains(tag);
    }

    public BlockState createLegacyBlock() {
        return fluid.legacyBlock.get().defaultBlockState();
    }
}
