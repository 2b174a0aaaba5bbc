// Stand-in for Minecraft 26.2's VulkanPhysicalDevice (the game is not served here).
package com.mojang.blaze3d.vulkan;

import org.lwjgl.vulkan.VkPhysicalDevice;

public record VulkanPhysicalDevice(VkPhysicalDevice vkPhysicalDevice) {
}
