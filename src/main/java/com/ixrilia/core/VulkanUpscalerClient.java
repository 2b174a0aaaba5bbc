/*
 * Acts as the Fabric client entry point: it loads native libraries and registers callbacks for
 * client stop, end of tick and a HUD overlay. When onVulkanReady is called with queue info, it
 * passes the Vulkan handles to the native runtime and pushes parameters taken from the config. It
 * keeps a volatile snapshot of effective runtime parameters that starts disabled and is replaced
 * from the config on init and by forced fallback. The tick callback reconciles that snapshot with
 * native state at most once per second. Each init failure resets the snapshot to disabled and
 * queues a status message, and client stop shuts down the native side and clears both the snapshot
 * and the notifier session.
 */
package com.ixrilia.core;

import com.ixrilia.bridge.DependencyManager;
import com.ixrilia.bridge.NativeBridge;
import com.ixrilia.gui.ModConfigData;
import com.ixrilia.render.RtTorchLightingController;
import com.ixrilia.vulkan.UpscalerPipeline;
import com.ixrilia.vulkan.VulkanHandleExtractor;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main client-side mod entrypoint for the Streamline Vulkan Upscaler.
 */
public class VulkanUpscalerClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("VulkanUpscaler");

    /** Global mod configuration. */
    public static final ModConfigData CONFIG = ModConfigData.load();

    /** Whether the Vulkan renderer backend is detected and active. */
    public static boolean isVulkanActive = false;

    /**
     * One second in nanoseconds; the minimum gap between unforced native syncs.
     */
    private static final long NATIVE_RUNTIME_SYNC_INTERVAL_NS = 1_000_000_000L;
    /**
     * System.nanoTime value of the last sync, compared only by difference; reset to zero along
     * with the parameters.
     */
    private static volatile long lastNativeRuntimeSyncNs = 0L;

    /**
     * Snapshot read by the getters and the overlay. It is replaced by assignment, never edited in
     * place, so each read sees one set. Defaults: upscaler, frame gen, ray tracing and denoiser
     * disabled, multiplier 2, max distance 128, no warnings.
     */
    private static volatile ModConfigData.EffectiveRuntimeParameters runtimeParameters =
        new ModConfigData.EffectiveRuntimeParameters(
            ModConfigData.UpscalerType.DISABLED.ordinal(),
            ModConfigData.FrameGenEngine.DISABLED.ordinal(),
            2,
            false,
            ModConfigData.RayTracingMode.DISABLED.ordinal(),
            false,
            false,
            128,
            ModConfigData.DenoiserPreset.DISABLED.ordinal(),
            null,
            null,
            null,
            null,
            null
        );

    /**
     * Stores the reference only; no native call is made, so the native side is not told here.
     */
    public static void updateRuntimeParameters(ModConfigData.EffectiveRuntimeParameters params) {
        runtimeParameters = params;
    }

    public static ModConfigData.EffectiveRuntimeParameters getRuntimeParameters() {
        return runtimeParameters;
    }

    /**
     * Maps the stored ordinal back to the enum; an out-of-range value such as -1 yields DISABLED
     * instead of throwing.
     */
    public static ModConfigData.UpscalerType getEffectiveUpscalerType() {
        int mode = runtimeParameters.upscalerMode;
        ModConfigData.UpscalerType[] values = ModConfigData.UpscalerType.values();
        if (mode >= 0 && mode < values.length) {
            return values[mode];
        }
        return ModConfigData.UpscalerType.DISABLED;
    }

    public static boolean isEffectiveUpscalerEnabled() {
        return getEffectiveUpscalerType() != ModConfigData.UpscalerType.DISABLED;
    }

    /**
     * Same defaults as the field initializer; also zeroes the sync timestamp so a later unforced
     * sync is measured from zero.
     */
    private static void resetRuntimeParameters() {
        runtimeParameters = new ModConfigData.EffectiveRuntimeParameters(
            ModConfigData.UpscalerType.DISABLED.ordinal(),
            ModConfigData.FrameGenEngine.DISABLED.ordinal(),
            2,
            false,
            ModConfigData.RayTracingMode.DISABLED.ordinal(),
            false,
            false,
            128,
            ModConfigData.DenoiserPreset.DISABLED.ordinal(),
            null,
            null,
            null,
            null,
            null
        );
        lastNativeRuntimeSyncNs = 0L;
    }

    /**
     * Disables the upscaler and frame gen but keeps the ray tracing, denoiser and cross-vendor
     * values. The reason becomes the upscaler warning, with a fixed frame-gen warning and no
     * multiplier warning. The native side is updated only when initialized, using the quality,
     * sharpness and reflex values from CONFIG. Because the status key is fixed, only the first
     * fallback reason is shown until that key is cleared.
     */
    public static void forceRuntimeFallbackToVanilla(String reason) {
        // Captured first so the kept fields come from the snapshot that existed before the
        // fallback.
        ModConfigData.EffectiveRuntimeParameters current = runtimeParameters;
        runtimeParameters = new ModConfigData.EffectiveRuntimeParameters(
            ModConfigData.UpscalerType.DISABLED.ordinal(),
            ModConfigData.FrameGenEngine.DISABLED.ordinal(),
            2,
            current.runtimeExperimentalAmdCrossVendor,
            current.rayTracingMode,
            current.rayTracedReflections,
            current.rayTracedShadows,
            current.rayTracingMaxDistance,
            current.denoiserPreset,
            reason,
            "Frame generation disabled due to native safety fallback.",
            null,
            current.rayTracingWarning,
            current.denoiserWarning
        );

        if (NativeBridge.isInitialized()) {
            NativeBridge.setParameters(
                ModConfigData.UpscalerType.DISABLED.ordinal(),
                CONFIG.qualityPreset.ordinal(),
                CONFIG.sharpnessValue,
                ModConfigData.FrameGenEngine.DISABLED.ordinal(),
                CONFIG.reflexMode.ordinal(),
                2,
                current.runtimeExperimentalAmdCrossVendor
            );
            NativeBridge.resetPerfCounters();
        }

        RuntimeStatusNotifier.warnOnce("runtime-forced-fallback", reason);
    }

    /**
     * The window size is read on the calling thread. The resize work is posted to the client
     * thread through mc.execute and runs later.
     */
    public static void requestRendererResizeForRuntime(ModConfigData.EffectiveRuntimeParameters runtime) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getWindow() == null) {
            return;
        }

        final int width = mc.getWindow().getWidth();
        final int height = mc.getWindow().getHeight();
        final boolean wantsAmdFrameGen = runtime.frameGenEngine
            == ModConfigData.FrameGenEngine.AMD_FSR3.ordinal();

        mc.execute(() -> {
            if (mc.gameRenderer == null) {
                return;
            }

            // When AMD frame gen is requested but not ready, the renderer is first resized one
            // pixel smaller to force a swapchain reconfigure, for example 1920x1080 to 1919x1079,
            // and then back. The 320x240 floor means a window already that small gets no temporary
            // resize.
            if (wantsAmdFrameGen && !NativeBridge.isAmdFrameGenReady()) {
                int probeWidth = Math.max(320, width - 1);
                int probeHeight = Math.max(240, height - 1);
                if (probeWidth != width || probeHeight != height) {
                    LOGGER.info("[VulkanUpscaler] Forcing temporary resize to trigger swapchain reconfigure for AMD FG readiness.");
                    mc.gameRenderer.resize(probeWidth, probeHeight);
                }
            }

            // Restores the real size, then forces a sync so the snapshot reflects what the native
            // side accepted after reconfiguring.
            mc.gameRenderer.resize(width, height);
            syncRuntimeParametersWithNativeState(true);
        });
    }

    /**
     * Does nothing until Vulkan is active and the native side is initialized; force skips the
     * one-second throttle.
     */
    public static void syncRuntimeParametersWithNativeState(boolean force) {
        if (!isVulkanActive || !NativeBridge.isInitialized()) {
            return;
        }

        long nowNs = System.nanoTime();
        if (!force && (nowNs - lastNativeRuntimeSyncNs) < NATIVE_RUNTIME_SYNC_INTERVAL_NS) {
            return;
        }
        // The timestamp is updated before querying, so the throttle applies even when nothing
        // turns out to differ.
        lastNativeRuntimeSyncNs = nowNs;

        NativeBridge.RuntimeState nativeState = NativeBridge.getRuntimeState();
        ModConfigData.EffectiveRuntimeParameters current = runtimeParameters;
        // Only the three mode values are compared; other native fields do not trigger a rebuild on
        // their own.
        boolean changed = nativeState.upscalerMode != current.upscalerMode
            || nativeState.frameGenEngine != current.frameGenEngine
            || nativeState.rayTracingMode != current.rayTracingMode;

        // While the session-disabled flag is set, every sync past the throttle rebuilds the
        // snapshot; warnOnce keeps the on-screen notice to one.
        if (!changed && !nativeState.experimentalSessionDisabled) {
            return;
        }

        String upscalerWarning = current.upscalerWarning;
        String frameGenWarning = current.frameGenWarning;
        String multiplierWarning = current.multiplierWarning;
        String rayTracingWarning = current.rayTracingWarning;
        String denoiserWarning = current.denoiserWarning;
        if (nativeState.experimentalSessionDisabled) {
            upscalerWarning = "Native runtime disabled experimental AMD cross-vendor path for this session after stability faults.";
            frameGenWarning = "Frame generation path is disabled for this session after native safety fallback.";
            RuntimeStatusNotifier.warnOnce("runtime-native-session-disabled", "Native runtime guardrail triggered: experimental AMD path disabled for this session.");
        }

        // Native values win for the modes and the cross-vendor flag; the multiplier, ray-traced
        // toggles, distance and denoiser come from the previous snapshot.
        runtimeParameters = new ModConfigData.EffectiveRuntimeParameters(
            nativeState.upscalerMode,
            nativeState.frameGenEngine,
            current.frameGenMultiplier,
            nativeState.experimentalCrossVendorEnabled,
            nativeState.rayTracingMode,
            current.rayTracedReflections,
            current.rayTracedShadows,
            current.rayTracingMaxDistance,
            current.denoiserPreset,
            upscalerWarning,
            frameGenWarning,
            multiplierWarning,
            rayTracingWarning,
            denoiserWarning
        );
    }

    @Override
    public void onInitializeClient() {
        LOGGER.info("[VulkanUpscaler] Client initializer started.");
        LOGGER.info("[VulkanUpscaler] Config loaded: upscaler={}, quality={}, sharpness={}, frameGen={}",
            CONFIG.currentUpscaler, CONFIG.qualityPreset, CONFIG.sharpnessValue, CONFIG.frameGenEngine);

        // Load native libraries
        DependencyManager.checkAndLoad();

        // Only warns and queues a message; the callbacks are still registered, and onVulkanReady
        // checks this flag again.
        if (!DependencyManager.isNativeAvailable) {
            LOGGER.warn("[VulkanUpscaler] Native libraries unavailable. Upscaling features disabled.");
            LOGGER.warn("[VulkanUpscaler] The mod will function as a no-op (zero performance impact).");
            RuntimeStatusNotifier.errorOnce(
                "client-native-unavailable",
                "Native runtime unavailable. Vulkan upscaler is disabled for this session."
            );
        }

        // Shutdown hook on client stop
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            LOGGER.info("[VulkanUpscaler] Client stopping — releasing native resources...");
            // The Java-side state is reset after native shutdown, so tick callbacks that run
            // afterward see isVulkanActive false and skip native sync.
            NativeBridge.shutdown();
            UpscalerPipeline.shutdown();
            isVulkanActive = false;
            resetRuntimeParameters();
            RuntimeStatusNotifier.resetSession();
        });

        // Each tick delivers at most one queued status message, advances torch lighting and runs
        // the throttled native sync.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            RuntimeStatusNotifier.tickDisplay();
            RtTorchLightingController.tick();
            syncRuntimeParametersWithNativeState(false);
        });
        // The overlay is drawn right after the vanilla misc overlays layer.
        HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS,
            Identifier.fromNamespaceAndPath("vulkan_upscaler", "perf_overlay"), VulkanUpscalerClient::renderPerfOverlay);

        LOGGER.info("[VulkanUpscaler] Client initialization complete.");
    }

    /**
     * Returns the enum name, or UNKNOWN for an ordinal outside the enum.
     */
    private static String frameGenEngineName(int frameGenEngine) {
        ModConfigData.FrameGenEngine[] fgValues = ModConfigData.FrameGenEngine.values();
        return frameGenEngine >= 0 && frameGenEngine < fgValues.length
            ? fgValues[frameGenEngine].name()
            : "UNKNOWN";
    }

    private static void renderPerfOverlay(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (!CONFIG.showPerfOverlay || mc == null || mc.getWindow() == null) {
            return;
        }

        int fps = mc.getFps();
        // Generated frames are estimated as fps times the native ratio, rounded: 60 fps at a ratio
        // of 1.0 gives 60 generated and shows 120 in total.
        long generated = Math.round(fps * NativeBridge.getPerfCounters().generatedPerRealRatio());
        int width = mc.getWindow().getWidth();
        int height = mc.getWindow().getHeight();
        // The render size is estimated from the config scale only when the effective upscaler is
        // on: 1920x1080 at 0.5 shows 960x540 -> 1920x1080.
        float scale = isEffectiveUpscalerEnabled() ? CONFIG.getEffectiveRenderScale() : 1.0f;
        String[] lines = {
            "FPS: " + (fps + generated) + " (" + fps + " real + " + generated + " generated)",
            "Render: " + Math.round(width * scale) + "x" + Math.round(height * scale) + " -> " + width + "x" + height,
            "Upscaler: " + getEffectiveUpscalerType().name() + " " + CONFIG.qualityPreset.name()
                + " / FrameGen " + frameGenEngineName(runtimeParameters.frameGenEngine)
        };
        for (int i = 0; i < lines.length; i++) {
            // Lines are stacked 10 pixels apart from (4, 4) in opaque white.
            graphics.drawString(mc.font, lines[i], 4, 4 + i * 10, 0xFFFFFFFF);
        }
    }

    /**
     * Called once the Vulkan device has been created. Reads the Vulkan
     * handles and initializes the Streamline SDK with them.
     */
    public static void onVulkanReady(long graphicsQueue, int graphicsQueueFamily,
                                     long computeQueue, int computeQueueFamily) {
        // Exits early when the native side is missing or the mod is off; resetting the snapshot
        // makes the getters report disabled.
        if (!DependencyManager.isNativeAvailable || !CONFIG.isModEnabled) {
            isVulkanActive = false;
            resetRuntimeParameters();
            return;
        }

        // ── Extract VK handles ────────────────────────────────────────
        long vkInstance = VulkanHandleExtractor.getVkInstance();
        long vkPhysicalDevice = VulkanHandleExtractor.getVkPhysicalDevice();
        long vkDevice = VulkanHandleExtractor.getVkDevice();

        // Only the instance and device handles are checked; the physical device handle is passed
        // through unchecked.
        if (vkInstance == 0 || vkDevice == 0) {
            LOGGER.error("[VulkanUpscaler] Vulkan handles are null — cannot initialize upscaler.");
            isVulkanActive = false;
            resetRuntimeParameters();
            RuntimeStatusNotifier.errorOnce(
                "client-vk-handles-null",
                "Vulkan handles unavailable. Upscaler init skipped and vanilla rendering stays active."
            );
            return;
        }

        // Set before initStreamline so the forced sync below is not skipped; the failure branch
        // clears it again.
        isVulkanActive = true;

        // ── Initialize Streamline SDK ─────────────────────────────────
        boolean ok = NativeBridge.initStreamline(vkInstance, vkPhysicalDevice, vkDevice);

        if (ok) {
            LOGGER.info("[VulkanUpscaler] Streamline SDK initialized successfully on Vulkan device.");

            boolean queueInfoOk = NativeBridge.setVulkanQueueInfo(
                graphicsQueue,
                graphicsQueueFamily,
                computeQueue,
                computeQueueFamily
            );
            // A queue-info failure is only logged and initialization continues.
            if (!queueInfoOk) {
                LOGGER.warn("[VulkanUpscaler] Failed to submit Vulkan queue info to native runtime. AMD FG swapchain interop may remain unavailable.");
            }

            // Order: resolve from the config, log warnings, publish the snapshot and push it to
            // the native side. The forced sync then overwrites the modes with what the native side
            // reports.
            ModConfigData.EffectiveRuntimeParameters runtime = CONFIG.resolveRuntimeParameters();
            ModConfigData.logRuntimeWarnings(LOGGER, "[VulkanUpscaler]", runtime);
            updateRuntimeParameters(runtime);

            NativeBridge.setParameters(
                runtime.upscalerMode,
                CONFIG.qualityPreset.ordinal(),
                CONFIG.sharpnessValue,
                runtime.frameGenEngine,
                CONFIG.reflexMode.ordinal(),
                runtime.frameGenMultiplier,
                runtime.runtimeExperimentalAmdCrossVendor
            );

            NativeBridge.setRayTracingParameters(
                runtime.rayTracingMode,
                runtime.rayTracedReflections,
                runtime.rayTracedShadows,
                runtime.rayTracingMaxDistance,
                runtime.denoiserPreset
            );
            NativeBridge.resetPerfCounters();
            syncRuntimeParametersWithNativeState(true);

            UpscalerPipeline.initialize();
            // The resize runs later on the client thread, after the pipeline is initialized.
            requestRendererResizeForRuntime(runtime);

            // Shown only when the config-resolved runtime has none of these three warnings. The
            // upscaler name comes from the synced snapshot, while the frame-gen name comes from
            // the config-resolved value.
            if (runtime.upscalerWarning == null && runtime.frameGenWarning == null && runtime.multiplierWarning == null) {
                String fgName = frameGenEngineName(runtime.frameGenEngine);
                RuntimeStatusNotifier.infoOnce(
                    "client-runtime-active",
                    "Upscaler runtime active: " + getEffectiveUpscalerType().name() + " / FrameGen " + fgName + "."
                );
            }
        } else {
            LOGGER.error("[VulkanUpscaler] Streamline SDK initialization FAILED. Falling back to vanilla rendering.");
            isVulkanActive = false;
            // Clears the flag and the snapshot, so the tick sync and the overlay treat the session
            // as vanilla.
            resetRuntimeParameters();
            RuntimeStatusNotifier.errorOnce(
                "client-streamline-init-failed",
                "Native initialization failed. Fallback to vanilla rendering is active."
            );
        }
    }
}
