// Stand-in for Minecraft 26.2's Fluid (the game is not served here): its tags and the block it places.
package net.minecraft.world.level.material;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Fluid {
    final Set<TagKey<Fluid>> tags;
    final Supplier<Block> legacyBlock;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(Set<TagKey<Fluid>> tags, Supplier<Block> legacyBlock) {
        this.tags = tags;
        this.legacyBlock = legacyBlock;
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
