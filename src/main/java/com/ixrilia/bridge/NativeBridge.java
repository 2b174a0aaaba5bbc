/*
 * Static JNI bridge to a native upscaling and frame-generation library, driven with raw Vulkan
 * handles and native memory addresses passed as longs. Every public method first checks
 * DependencyManager.isNativeAvailable, and most also require a prior successful initStreamline;
 * otherwise they return a neutral value such as false, 0L, Integer.MIN_VALUE or a zero-filled
 * snapshot. A missing native symbol (UnsatisfiedLinkError) is logged and turned into that same
 * neutral value. initStreamline sets the shared volatile initialized flag and caches nine feature
 * flags from query ids 0 to 8; later calls re-query some of them, and shutdown or a failed init
 * clears them all.
 */
package com.ixrilia.bridge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("VulkanUpscaler-JNI");
    /**
     * Set from initStreamline's native result, cleared on its link error and by shutdown. It gates
     * nearly every native call, and queryFeatureSupport returns false while it is false.
     */
    private static volatile boolean initialized = false;

    // Cached feature support flags (updated via native queries)
    private static volatile boolean dlssSupported = false;
    private static volatile boolean fsrSupported = false;
    private static volatile boolean dlssgSupported = false;
    private static volatile boolean reflexSupported = false;
    /**
     * Unlike the four flags above, this flag and the four below are refreshed after initialization
     * by parameter setters, queue setup, swapchain create and destroy, and their own getters. So
     * they can change while the bridge runs.
     */
    private static volatile boolean amdFrameGenReady = false;
    private static volatile boolean amdFfxGpuSupported = false;
    private static volatile boolean rayTracingSupported = false;
    private static volatile boolean denoiserSupported = false;
    private static volatile boolean rayTracingReady = false;

    /**
     * Resets every cached flag to false, so getters report no support after a failed init, an init
     * link error or shutdown.
     */
    private static void clearCachedFeatureSupport() {
        dlssSupported = false;
        fsrSupported = false;
        dlssgSupported = false;
        reflexSupported = false;
        amdFrameGenReady = false;
        amdFfxGpuSupported = false;
        rayTracingSupported = false;
        denoiserSupported = false;
        rayTracingReady = false;
    }

    /**
     * Immutable snapshot of the three native counters read by getPerfCounters. It is zero-filled
     * when the bridge is unusable.
     */
    public static final class PerfCounters {
        public final long realFrames;
        public final long generatedFrames;
        public final long totalDisplayedFrames;

        PerfCounters(long realFrames, long generatedFrames, long totalDisplayedFrames) {
            this.realFrames = realFrames;
            this.generatedFrames = generatedFrames;
            this.totalDisplayedFrames = totalDisplayedFrames;
        }

        /**
         * Example: 300 real and 600 generated frames give 2.0. A zero or negative realFrames
         * returns 0.0 instead of dividing by zero.
         */
        public double generatedPerRealRatio() {
            if (realFrames <= 0) {
                return 0.0;
            }
            return (double) generatedFrames / realFrames;
        }

        /**
         * Adds one for the real frame itself, so the 300/600 example gives 3.0 displayed frames
         * per rendered frame.
         */
        public double outputMultiplierEstimate() {
            return 1.0 + generatedPerRealRatio();
        }
    }

    /**
     * Snapshot built by getRuntimeState from native state ids 0 to 4. Its two booleans come from
     * int states compared against zero.
     */
    public static final class RuntimeState {
        public final int upscalerMode;
        public final int frameGenEngine;
        public final int rayTracingMode;
        public final boolean experimentalSessionDisabled;
        public final boolean experimentalCrossVendorEnabled;

        RuntimeState(
                int upscalerMode,
                int frameGenEngine,
                int rayTracingMode,
            boolean experimentalSessionDisabled,
            boolean experimentalCrossVendorEnabled
        ) {
            this.upscalerMode = upscalerMode;
            this.frameGenEngine = frameGenEngine;
            this.rayTracingMode = rayTracingMode;
            this.experimentalSessionDisabled = experimentalSessionDisabled;
            this.experimentalCrossVendorEnabled = experimentalCrossVendorEnabled;
        }
    }

    // ======================== JNI Native Methods ========================

    public static boolean initStreamline(long vkInstance, long vkPhysicalDevice, long vkDevice) {
        // Only library availability is checked, not initialized. A second call therefore re-runs
        // native init and re-caches every flag.
        if (!DependencyManager.isNativeAvailable) return false;
        try {
            boolean result = nInitStreamline(vkInstance, vkPhysicalDevice, vkDevice);
            // Must be set before the queries below, because queryFeatureSupport returns false
            // while initialized is false, which would leave every flag false.
            initialized = result;
            if (result) {
                // Query and cache feature support
                dlssSupported = queryFeatureSupport(0);
                fsrSupported = queryFeatureSupport(1);
                dlssgSupported = queryFeatureSupport(2);
                reflexSupported = queryFeatureSupport(3);
                amdFrameGenReady = queryFeatureSupport(4);
                amdFfxGpuSupported = queryFeatureSupport(5);
                rayTracingSupported = queryFeatureSupport(6);
                denoiserSupported = queryFeatureSupport(7);
                rayTracingReady = queryFeatureSupport(8);
                // The log prints RT-Ready before Denoiser, so those two arguments are swapped
                // relative to the order in which they were queried.
                LOGGER.info("[JNI] Feature support: DLSS={}, FSR3={}, DLSS-G={}, Reflex={}, AMD-FG-Ready={}, AMD-FFX-GPU={}, RT={}, RT-Ready={}, Denoiser={}",
                        dlssSupported, fsrSupported, dlssgSupported, reflexSupported, amdFrameGenReady, amdFfxGpuSupported, rayTracingSupported, rayTracingReady, denoiserSupported);
            } else {
                // A false native result also wipes flags left over from an earlier successful
                // init.
                clearCachedFeatureSupport();
            }
            return result;
        } catch (UnsatisfiedLinkError e) {
            // A missing init symbol leaves the bridge uninitialized, so every gated method then
            // returns its neutral value.
            initialized = false;
            clearCachedFeatureSupport();
            LOGGER.error("[JNI] nInitStreamline not linked!", e);
            return false;
        }
    }

    public static void setRayTracingParameters(
            int rayTracingMode,
            boolean enableReflections,
            boolean enableShadows,
            int rayTracingMaxDistance,
            int denoiserPreset
    ) {
        // The three ray-tracing flags are re-queried before the native call, so they reflect
        // support as it stood before these parameters are applied.
        if (!DependencyManager.isNativeAvailable || !initialized) return;
        try {
            rayTracingSupported = queryFeatureSupport(6);
            denoiserSupported = queryFeatureSupport(7);
            rayTracingReady = queryFeatureSupport(8);
            nSetRayTracingParameters(rayTracingMode, enableReflections, enableShadows, rayTracingMaxDistance, denoiserPreset);
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nSetRayTracingParameters not linked!", e);
        }
    }

    public static void setParameters(
            int upscalerMode,
            int qualityPreset,
            float sharpness,
            int frameGenEngine,
            int reflexMode,
            int frameGenMultiplier,
            boolean enableExperimentalAmdCrossVendor
    ) {
        if (!DependencyManager.isNativeAvailable || !initialized) return;
        try {
            // Ids 4 and 5 are refreshed before nSetParameters so the warnings below judge the
            // request against current native support.
            amdFrameGenReady = queryFeatureSupport(4);
            amdFfxGpuSupported = queryFeatureSupport(5);

            nSetParameters(
                    upscalerMode,
                    qualityPreset,
                    sharpness,
                    frameGenEngine,
                    reflexMode,
                    frameGenMultiplier,
                    enableExperimentalAmdCrossVendor
            );

            // Going by the log text, mode 3 is the FSR path. Without AMD FFX GPU support, the
            // warning tells a disabled path apart from the experimental cross-vendor override.
            if (upscalerMode == 3 && !amdFfxGpuSupported && !enableExperimentalAmdCrossVendor) {
                LOGGER.warn("[JNI] FSR upscaler is disabled on this GPU/driver for runtime stability.");
            } else if (upscalerMode == 3 && !amdFfxGpuSupported) {
                LOGGER.warn("[JNI] FSR upscaler is using EXPERIMENTAL cross-vendor mode on non-AMD hardware.");
            }

            // These checks only log. The request has already been passed to native unchanged, and
            // nothing here alters or rejects it.
            if (frameGenEngine == 1) {
                if (upscalerMode != 1 && upscalerMode != 2) {
                    LOGGER.warn("[JNI] DLSS-G requires DLSS or DLAA upscaler in this integration. Frame generation path is disabled for this configuration.");
                } else if (!dlssgSupported) {
                    LOGGER.warn("[JNI] Frame Generation enabled but DLSS-G is NOT supported on this GPU. DLSS-G requires an RTX 40-series or newer GPU.");
                }
            }

            if (frameGenEngine == 2) {
                if (upscalerMode != 3) {
                    LOGGER.warn("[JNI] AMD FSR3 Frame Generation requires FSR upscaler. Frame generation path is disabled for this configuration.");
                } else if (!amdFrameGenReady) {
                    LOGGER.warn("[JNI] AMD FSR3 Frame Generation requested, but prerequisites are not met (or unsupported on this GPU/driver). Frame generation path remains disabled.");
                }

                // The logged value is the request clamped to 2..4. A request of 8 logs 4, and 3
                // logs 3.
                if (frameGenMultiplier > 2) {
                    LOGGER.warn("[JNI] AMD FSR3 path currently clamps frame generation to 2x in this integration. Requested {}x.", Math.max(2, Math.min(4, frameGenMultiplier)));
                }
            }
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nSetParameters not linked!", e);
        }
    }

    /**
     * Maps the boolean to engine 1 or 0. It fills quality preset 0, reflex mode 0, multiplier 2
     * and cross-vendor off.
     */
    @Deprecated
    public static void setParameters(int upscalerMode, float sharpness, boolean enableFrameGen) {
        setParameters(upscalerMode, 0, sharpness, enableFrameGen ? 1 : 0, 0, 2, false);
    }

    /**
     * Uses the same fixed multiplier 2 and cross-vendor off as the deprecated form, but takes
     * quality, engine and reflex from the caller.
     */
    public static void setParameters(int upscalerMode, int qualityPreset, float sharpness, int frameGenEngine, int reflexMode) {
        setParameters(upscalerMode, qualityPreset, sharpness, frameGenEngine, reflexMode, 2, false);
    }

    public static boolean evaluateUpscaler(long commandBuffer, long colorImage, long depthImage,
            long motionVectorImage, long outputImage,
            int inputWidth, int inputHeight, int outputWidth, int outputHeight,
            float jitterX, float jitterY) {
        // False covers both an unusable bridge and a native evaluation that reports failure. The
        // result alone cannot tell these apart.
        if (!DependencyManager.isNativeAvailable || !initialized) return false;
        try {
            return nEvaluateUpscaler(commandBuffer, colorImage, depthImage, motionVectorImage,
                    outputImage, inputWidth, inputHeight, outputWidth, outputHeight, jitterX, jitterY);
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nEvaluateUpscaler not linked!", e);
            return false;
        }
    }

    public static boolean setVulkanQueueInfo(long graphicsQueue, int graphicsQueueFamily, long computeQueue, int computeQueueFamily) {
        if (!DependencyManager.isNativeAvailable || !initialized) return false;
        try {
            // Queue setup can change AMD frame-generation readiness, so id 4 is re-queried after
            // the native call whether or not it succeeded.
            boolean ok = nSetVulkanQueueInfo(graphicsQueue, graphicsQueueFamily, computeQueue, computeQueueFamily);
            amdFrameGenReady = queryFeatureSupport(4);
            return ok;
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nSetVulkanQueueInfo not linked!", e);
            return false;
        }
    }

    /**
     * Creates a swapchain through the native interop layer.
     * Returns Integer.MIN_VALUE when the native library or symbol is unavailable.
     */
    public static int createSwapchainInterop(long device, long createInfoAddress, long allocatorAddress, long outSwapchainAddress) {
        // Needs only the library, not initialized. Integer.MIN_VALUE is the sentinel that every
        // int-returning interop wrapper uses for an unavailable library or a missing symbol.
        if (!DependencyManager.isNativeAvailable) return Integer.MIN_VALUE;
        try {
            int result = nCreateSwapchainInterop(device, createInfoAddress, allocatorAddress, outSwapchainAddress);
            // Skips the refresh on the sentinel. When not initialized, the query returns false and
            // would overwrite amdFrameGenReady with false.
            if (result != Integer.MIN_VALUE) {
                amdFrameGenReady = queryFeatureSupport(4);
            }
            return result;
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nCreateSwapchainInterop not linked!", e);
            return Integer.MIN_VALUE;
        }
    }

    public static boolean destroySwapchainInterop(long device, long swapchain, long allocatorAddress) {
        if (!DependencyManager.isNativeAvailable) return false;
        try {
            boolean handled = nDestroySwapchainInterop(device, swapchain, allocatorAddress);
            // The refresh runs only when native reports the destroy as handled and the bridge is
            // initialized. An uninitialized query would just return false.
            if (handled && initialized) {
                amdFrameGenReady = queryFeatureSupport(4);
            }
            return handled;
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nDestroySwapchainInterop not linked!", e);
            return false;
        }
    }

    /**
     * Pure pass-through. The addresses are handed to native unchanged, and this method neither
     * allocates nor checks the memory they point to.
     */
    public static int getSwapchainImagesInterop(long device, long swapchain, long imageCountAddress, long imagesAddress) {
        if (!DependencyManager.isNativeAvailable) return Integer.MIN_VALUE;
        try {
            return nGetSwapchainImagesInterop(device, swapchain, imageCountAddress, imagesAddress);
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nGetSwapchainImagesInterop not linked!", e);
            return Integer.MIN_VALUE;
        }
    }

    public static int acquireNextImageInterop(long device, long swapchain, long timeout, long semaphore, long fence, long imageIndexAddress) {
        if (!DependencyManager.isNativeAvailable) return Integer.MIN_VALUE;
        try {
            return nAcquireNextImageInterop(device, swapchain, timeout, semaphore, fence, imageIndexAddress);
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nAcquireNextImageInterop not linked!", e);
            return Integer.MIN_VALUE;
        }
    }

    /**
     * As with the other interop wrappers, only the library check and the link error produce
     * Integer.MIN_VALUE. Any other value is native's own result.
     */
    public static int queuePresentInterop(long queue, long presentInfoAddress) {
        if (!DependencyManager.isNativeAvailable) return Integer.MIN_VALUE;
        try {
            return nQueuePresentInterop(queue, presentInfoAddress);
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nQueuePresentInterop not linked!", e);
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Ids 0 to 8 correspond to the cached flags in the order initStreamline assigns them. False
     * means either unsupported or bridge unusable.
     */
    public static boolean queryFeatureSupport(int featureId) {
        if (!DependencyManager.isNativeAvailable || !initialized) return false;
        try {
            return nQueryFeatureSupport(featureId);
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nQueryFeatureSupport not linked!", e);
            return false;
        }
    }

    public static void shutdown() {
        // Returns early when uninitialized, so repeated calls after the first are no-ops.
        if (!DependencyManager.isNativeAvailable || !initialized) return;
        try {
            LOGGER.info("[JNI] Shutting down native bridge...");
            nShutdown();
            LOGGER.info("[JNI] Native bridge shutdown complete.");
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nShutdown not linked!", e);
        } finally {
            // Runs in finally, so the bridge is marked uninitialized and all flags are cleared
            // even if the nShutdown symbol is missing.
            initialized = false;
            clearCachedFeatureSupport();
        }
    }

    // ======================== State Queries ========================

    public static boolean isDlssSupported() { return dlssSupported; }
    /**
     * These four return only what initStreamline cached and never re-query.
     */
    public static boolean isFsrSupported() { return fsrSupported; }
    public static boolean isDlssgSupported() { return dlssgSupported; }
    public static boolean isReflexSupported() { return reflexSupported; }
    /**
     * Re-queries on every call while initialized, so each call crosses into native. When the
     * bridge is unusable, it returns the last cached value, which failed init and shutdown reset
     * to false.
     */
    public static boolean isAmdFrameGenReady() {
        if (DependencyManager.isNativeAvailable && initialized) {
            amdFrameGenReady = queryFeatureSupport(4);
        }
        return amdFrameGenReady;
    }
    public static boolean isAmdFfxGpuSupported() {
        if (DependencyManager.isNativeAvailable && initialized) {
            amdFfxGpuSupported = queryFeatureSupport(5);
        }
        return amdFfxGpuSupported;
    }
    public static boolean isRayTracingSupported() {
        if (DependencyManager.isNativeAvailable && initialized) {
            rayTracingSupported = queryFeatureSupport(6);
        }
        return rayTracingSupported;
    }
    public static boolean isDenoiserSupported() {
        if (DependencyManager.isNativeAvailable && initialized) {
            denoiserSupported = queryFeatureSupport(7);
        }
        return denoiserSupported;
    }
    public static boolean isRayTracingReady() {
        if (DependencyManager.isNativeAvailable && initialized) {
            rayTracingReady = queryFeatureSupport(8);
        }
        return rayTracingReady;
    }
    public static boolean isInitialized() { return initialized; }

    /**
     * Counter ids 0, 1 and 2 fill real, generated and total. The zero snapshot returned when
     * unusable makes generatedPerRealRatio 0.0.
     */
    public static PerfCounters getPerfCounters() {
        if (!DependencyManager.isNativeAvailable || !initialized) {
            return new PerfCounters(0, 0, 0);
        }

        try {
            long real = nGetPerfCounter(0);
            long generated = nGetPerfCounter(1);
            long total = nGetPerfCounter(2);
            return new PerfCounters(real, generated, total);
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nGetPerfCounter not linked!", e);
            return new PerfCounters(0, 0, 0);
        }
    }

    /**
     * A silent no-op when the bridge is unusable.
     */
    public static void resetPerfCounters() {
        if (!DependencyManager.isNativeAvailable || !initialized) {
            return;
        }

        try {
            nResetPerfCounters();
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nResetPerfCounters not linked!", e);
        }
    }

    public static RuntimeState getRuntimeState() {
        if (!DependencyManager.isNativeAvailable || !initialized) {
            return new RuntimeState(0, 0, 0, false, false);
        }

        try {
            // State ids are read out of numeric order: id 4 is the ray-tracing mode, while ids 2
            // and 3 are flags converted with != 0.
            int upscalerMode = nGetRuntimeState(0);
            int frameGenEngine = nGetRuntimeState(1);
            int rayTracingMode = nGetRuntimeState(4);
            boolean sessionDisabled = nGetRuntimeState(2) != 0;
            boolean crossVendor = nGetRuntimeState(3) != 0;
            return new RuntimeState(upscalerMode, frameGenEngine, rayTracingMode, sessionDisabled, crossVendor);
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nGetRuntimeState not linked!", e);
            return new RuntimeState(0, 0, 0, false, false);
        }
    }

    /**
     * Returns 0L both when unusable and on a link error. A zero result means nothing was obtained
     * from native.
     */
    public static long getFfxSwapchainFunction(int functionId) {
        if (!DependencyManager.isNativeAvailable || !initialized) {
            return 0L;
        }

        try {
            return nGetFfxSwapchainFunction(functionId);
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nGetFfxSwapchainFunction not linked!", e);
            return 0L;
        }
    }

    public static void setMatrices(float[] prevViewProj, float[] currInvViewProj) {
        if (!DependencyManager.isNativeAvailable || !initialized) return;
        // Runs after the initialization check, so a bad payload is silently ignored while
        // uninitialized. Each array needs at least 16 floats; longer arrays are passed whole.
        if (prevViewProj == null || currInvViewProj == null || prevViewProj.length < 16 || currInvViewProj.length < 16) {
            LOGGER.warn("[JNI] Ignoring invalid matrix payload (expected 16 floats each).");
            return;
        }

        try {
            nSetMatrices(prevViewProj, currInvViewProj);
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("[JNI] nSetMatrices not linked!", e);
        }
    }

    // ======================== Native Method Declarations ========================

    private static native void nSetMatrices(float[] prevViewProj, float[] currInvViewProj);
    /**
     * These private entry points are bound by JNI. The public wrappers above are their only
     * callers and add the availability, initialization and link-error handling.
     */
    private static native boolean nInitStreamline(long vkInstance, long vkPhysicalDevice, long vkDevice);
    private static native void nSetParameters(
            int upscalerMode,
            int qualityPreset,
            float sharpness,
            int frameGenEngine,
            int reflexMode,
            int frameGenMultiplier,
            boolean enableExperimentalAmdCrossVendor
    );
    private static native void nSetRayTracingParameters(
            int rayTracingMode,
            boolean enableReflections,
            boolean enableShadows,
            int rayTracingMaxDistance,
            int denoiserPreset
    );
    private static native boolean nEvaluateUpscaler(long commandBuffer, long colorImage, long depthImage,
            long motionVectorImage, long outputImage,
            int inputWidth, int inputHeight, int outputWidth, int outputHeight,
            float jitterX, float jitterY);
    private static native boolean nSetVulkanQueueInfo(long graphicsQueue, int graphicsQueueFamily, long computeQueue, int computeQueueFamily);
    private static native int nCreateSwapchainInterop(long device, long createInfoAddress, long allocatorAddress, long outSwapchainAddress);
    private static native boolean nDestroySwapchainInterop(long device, long swapchain, long allocatorAddress);
    private static native int nGetSwapchainImagesInterop(long device, long swapchain, long imageCountAddress, long imagesAddress);
    private static native int nAcquireNextImageInterop(long device, long swapchain, long timeout, long semaphore, long fence, long imageIndexAddress);
    private static native int nQueuePresentInterop(long queue, long presentInfoAddress);
    private static native boolean nQueryFeatureSupport(int featureId);
    private static native void nShutdown();
    private static native long nGetFfxSwapchainFunction(int functionId);
    private static native long nGetPerfCounter(int counterId);
    private static native void nResetPerfCounters();
    /**
     * Returns an int for every state id; getRuntimeState treats ids 2 and 3 as booleans encoded as
     * nonzero.
     */
    private static native int nGetRuntimeState(int stateId);
}
