// Stand-in for Minecraft 26.2's CheckpointExtension (the game is not served here).
package com.mojang.blaze3d.vulkan;

public class CheckpointExtension {
}
