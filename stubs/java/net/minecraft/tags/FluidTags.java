// Stand-in for Minecraft 26.2's FluidTags (the game is not served here).
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> LAVA = new TagKey<>("minecraft:lava");
}
