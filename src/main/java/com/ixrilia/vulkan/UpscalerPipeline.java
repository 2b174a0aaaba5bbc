/*
 * Holds one volatile ready flag for the upscaling pipeline. initialize copies NativeBridge's
 * initialized state into it and logs the effective upscaler and render scale. shutdown clears the
 * flag, and resetRuntimeBypass drops the notifier key of the forced-fallback notice.
 */
package com.ixrilia.vulkan;

import com.ixrilia.bridge.NativeBridge;
import com.ixrilia.core.RuntimeStatusNotifier;
import com.ixrilia.core.VulkanUpscalerClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State of the upscaling pipeline for the resolved runtime.
 */
public final class UpscalerPipeline {
    private static final Logger LOGGER = LoggerFactory.getLogger("VulkanUpscaler-Pipeline");

    private static volatile boolean ready = false;

    private UpscalerPipeline() {
    }

    public static void initialize() {
        // This is a snapshot: later changes in the bridge are not seen until initialize runs
        // again.
        ready = NativeBridge.isInitialized();
        LOGGER.info("[Pipeline] Initialized (ready={}): upscaler={}, internal render scale={}",
            ready, VulkanUpscalerClient.getEffectiveUpscalerType(), VulkanUpscalerClient.CONFIG.getEffectiveRenderScale());
    }

    /** New settings lift a forced fallback: a later one is announced again. */
    public static void resetRuntimeBypass() {
        RuntimeStatusNotifier.clearKey("runtime-forced-fallback");
        LOGGER.info("[Pipeline] Runtime bypass cleared for new settings.");
    }

    public static void shutdown() {
        // The message is logged only if the pipeline was ready; because the flag is cleared either
        // way, a second shutdown logs nothing.
        if (ready) {
            LOGGER.info("[Pipeline] Pipeline shut down.");
        }
        ready = false;
    }
}
