// Stand-in for Minecraft 26.2's Fluids (the game is not served here).
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(Set.of(), () -> Blocks.AIR);
}
