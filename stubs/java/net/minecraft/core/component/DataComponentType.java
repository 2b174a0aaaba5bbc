// Stand-in for Minecraft 26.2's DataComponentType (the game is not served here).
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
