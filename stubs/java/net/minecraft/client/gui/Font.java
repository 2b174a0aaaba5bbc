// Stand-in for Minecraft 26.2's Font (the game is not served here).
package net.minecraft.client.gui;

public class Font {
}
