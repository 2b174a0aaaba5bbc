// Stand-in for Minecraft 26.2's Component (the game is not served here): plain text.
package net.minecraft.network.chat;

@FunctionalInterface
public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
