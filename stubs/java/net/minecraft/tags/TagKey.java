// Stand-in for Minecraft 26.2's TagKey (the game is not served here).
package net.minecraft.tags;

public record TagKey<T>(String location) {
}
