// Stand-in for Minecraft 26.2's DeltaTracker (the game is not served here).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() { };
}
