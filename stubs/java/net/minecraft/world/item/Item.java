// Stand-in for Minecraft 26.2's Item (the game is not served here).
package net.minecraft.world.item;

public class Item {
}
