package com.ixrilia.vulkan;

/**
 * Keeps the raw handles of the game's Vulkan device, captured when the device is created.
 */
public final class VulkanHandleExtractor {
    /**
     * All three handles stay 0 until capture runs.
     */
    private static volatile long vkInstance = 0L;
    private static volatile long vkPhysicalDevice = 0L;
    private static volatile long vkDevice = 0L;

    private VulkanHandleExtractor() {
    }

    /**
     * Overwrites all three handles at once, so a later device replaces the handles of an earlier
     * one.
     */
    public static void capture(long instance, long physicalDevice, long device) {
        vkInstance = instance;
        vkPhysicalDevice = physicalDevice;
        vkDevice = device;
    }

    public static long getVkInstance() {
        return vkInstance;
    }

    public static long getVkPhysicalDevice() {
        return vkPhysicalDevice;
    }

    public static long getVkDevice() {
        return vkDevice;
    }
}
