// Stand-in for Minecraft 26.2's GuiGraphics (the game is not served here): keeps the text drawn on it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> lines = new ArrayList<>();

    /**
     * Draws nothing; keeps the text only.
     */
    public void drawString(Font font, String text, int x, int y, int color) {
        lines.add(text);
    }
}
