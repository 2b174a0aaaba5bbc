/*
 * Runs at the end of the VulkanDevice constructor and passes the new device's raw handles on in a
 * fixed order. First the instance, physical-device and device addresses go to
 * VulkanHandleExtractor. Then the graphics and compute queue addresses, with their family indices,
 * go to VulkanUpscalerClient.onVulkanReady.
 */
package com.ixrilia.mixin;

import com.ixrilia.core.VulkanUpscalerClient;
import com.ixrilia.vulkan.VulkanHandleExtractor;
import com.mojang.blaze3d.shaders.ShaderSource;
import com.mojang.blaze3d.vulkan.CheckpointExtension;
import com.mojang.blaze3d.vulkan.VulkanDevice;
import com.mojang.blaze3d.vulkan.VulkanInstance;
import com.mojang.blaze3d.vulkan.VulkanPhysicalDevice;

import java.util.Set;

import org.lwjgl.vulkan.VkDevice;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands the game's Vulkan device to the upscaler once it is created. */
@Mixin(VulkanDevice.class)
public abstract class VulkanDeviceMixin {
    @Inject(method = "<init>", at = @At("TAIL"))
    private void vulkanUpscaler$onDeviceCreated(ShaderSource shaderSource, VulkanInstance instance,
            VulkanPhysicalDevice physicalDevice, Set<String> enabledDeviceExtensions, VkDevice vkDevice,
            long vma, CheckpointExtension checkpointExtension, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a VulkanDevice at
        // compile time; at run time, this is the device being constructed.
        VulkanDevice device = (VulkanDevice) (Object) this;
        // Capture has to happen before onVulkanReady, which checks these handles and skips
        // initialization when the device handle is zero (VulkanReadyTest shows this).
        VulkanHandleExtractor.capture(
            physicalDevice.vkPhysicalDevice().getInstance().address(),
            physicalDevice.vkPhysicalDevice().address(),
            vkDevice.address());
        VulkanUpscalerClient.onVulkanReady(
            device.graphicsQueue().vkQueue().address(),
            device.graphicsQueue().queueFamilyIndex(),
            device.computeQueue().vkQueue().address(),
            device.computeQueue().queueFamilyIndex());
    }
}
