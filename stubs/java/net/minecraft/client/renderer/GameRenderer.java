// Stand-in for Minecraft 26.2's GameRenderer (the game is not served here): the size it was last resized to.
package net.minecraft.client.renderer;

public class GameRenderer {
    public int width;
    public int height;

    public void resize(int width, int height) {
        // Only stores the size; the game also resizes its render targets here.
        this.width = width;
        this.height = height;
    }
}
