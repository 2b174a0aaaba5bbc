// Stand-in for Minecraft 26.2's Screen (the game is not served here).
package net.minecraft.client.gui.screens;

public class Screen {
}
