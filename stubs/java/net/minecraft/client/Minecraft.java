// Stand-in for Minecraft 26.2's Minecraft (the game is not served here): the client's parts that the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.extract.LevelExtractor;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public Gui gui = new Gui();
    public GameRenderer gameRenderer = new GameRenderer();
    public LevelExtractor levelExtractor = new LevelExtractor();
    public final Font font = new Font();
    public int fps;
    private final Window window;

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public int getFps() {
        return fps;
    }

    /**
     * The task runs at once on the calling thread; the game hands tasks from other threads to its
     * main thread.
     */
    public void execute(Runnable task) {
        task.run();
    }
}
