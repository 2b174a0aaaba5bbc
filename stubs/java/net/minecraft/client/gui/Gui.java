// Stand-in for Minecraft 26.2's Gui (the game is not served here): the overlay line above the hotbar.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    public String overlayMessage;

    /**
     * animateColor is ignored here.
     */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message.getString();
        System.out.println("[Overlay] " + overlayMessage);
    }
}
