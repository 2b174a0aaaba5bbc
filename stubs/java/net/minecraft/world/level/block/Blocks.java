// Stand-in for Minecraft 26.2's Blocks (the game is not served here): the few blocks the example and tests place.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block(0, false, MapColor.NONE));
    public static final Block STONE = register("stone", new Block(0, true, MapColor.STONE));
    public static final Block TORCH = register("torch", new Block(14, false, MapColor.NONE));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(10, false, MapColor.METAL));

    private static Block register(String path, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(path), block);
    }
}
