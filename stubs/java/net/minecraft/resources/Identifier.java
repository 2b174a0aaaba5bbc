// Stand-in for Minecraft 26.2's Identifier (the game is not served here).
package net.minecraft.resources;

/**
 * No character check here, unlike the game, which throws on invalid ids.
 */
public record Identifier(String namespace, String path) {
    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public String getPath() {
        return path;
    }
}
