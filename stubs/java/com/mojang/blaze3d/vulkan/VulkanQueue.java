// Stand-in for Minecraft 26.2's VulkanQueue (the game is not served here).
package com.mojang.blaze3d.vulkan;

import org.lwjgl.vulkan.VkQueue;

public record VulkanQueue(VkQueue vkQueue, int queueFamilyIndex) {
}
