// Stand-in for Minecraft 26.2's VulkanDevice (the game and a GPU are not here): the constructor the
// mixin targets and the queues it reads. Nothing creates one here; the example makes the mixin's calls.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.shaders.ShaderSource;

import java.util.Set;

import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkQueue;

public class VulkanDevice {
    private final VulkanQueue graphicsQueue;
    private final VulkanQueue computeQueue;

    public VulkanDevice(ShaderSource shaderSource, VulkanInstance instance, VulkanPhysicalDevice physicalDevice,
            Set<String> enabledDeviceExtensions, VkDevice vkDevice, long vma, CheckpointExtension checkpointExtension) {
        this.graphicsQueue = new VulkanQueue(new VkQueue(0L, vkDevice), 0);
        this.computeQueue = graphicsQueue;
    }

    public VulkanQueue graphicsQueue() {
        return graphicsQueue;
    }

    public VulkanQueue computeQueue() {
        return computeQueue;
    }
}
