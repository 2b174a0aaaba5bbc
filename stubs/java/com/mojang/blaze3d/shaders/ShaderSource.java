// Stand-in for Minecraft 26.2's ShaderSource (the game is not served here).
package com.mojang.blaze3d.shaders;

public interface ShaderSource {
}
