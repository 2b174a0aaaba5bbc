/*
 * Holds the mod's upscaler, frame-generation, ray-tracing and debug settings as public fields and
 * keeps them as pretty-printed JSON in the Fabric config directory. load reads that file, or
 * creates it from defaults when it is absent. It then replaces null enum fields with defaults,
 * carries dlssQuality over into qualityPreset and clamps the ranged integers. saveAndApply writes
 * the file and, only while Vulkan is active, runs the settings through resolveRuntimeParameters,
 * which lowers choices the GPU or this integration cannot run and records a warning for each. The
 * resolved values go to NativeBridge, and logRuntimeWarnings reports the warnings to a logger and
 * to RuntimeStatusNotifier.
 */
package com.ixrilia.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrilia.bridge.NativeBridge;
import com.ixrilia.core.RuntimeStatusNotifier;
import com.ixrilia.core.VulkanUpscalerClient;
import com.ixrilia.vulkan.UpscalerPipeline;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigData {
    private static final Logger LOGGER = LoggerFactory.getLogger("VulkanUpscaler-Config");
    /**
     * Resolved once when the class initializes; load and save both read and write only this file.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("vulkan_upscaler.json");
    /**
     * One instance serves both reading and writing, so the JSON keys are the field names below:
     * renaming a field makes existing files lose that value, and the field falls back to its
     * initializer.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ============================================================
    // Enums
    // ============================================================

    public enum UpscalerType {
        /**
         * The ordinals of these constants are the integer codes sent to NativeBridge, so inserting
         * or reordering constants changes what the native side receives.
         */
        DISABLED, DLSS, DLAA, FSR, NIS, XESS
    }

    /**
     * Sent to NativeBridge as its ordinal without any resolution step; CUSTOM is the only preset
     * that reads customRenderScale.
     */
    public enum QualityPreset {
        ULTRA_PERFORMANCE, PERFORMANCE, BALANCED, QUALITY, ULTRA_QUALITY, NATIVE_AA, CUSTOM
    }

    /**
     * resolveRuntimeParameters compares ordinals of this enum and sends them to
     * NativeBridge.setParameters.
     */
    public enum FrameGenEngine {
        DISABLED, NVIDIA_DLSSG, AMD_FSR3
    }

    public enum UpscalerVersion {
        AUTO, VERSION_2_4, VERSION_3_1, VERSION_3_5, VERSION_3_7
    }

    /**
     * Sent to NativeBridge as its ordinal, exactly as configured, with no support check.
     */
    public enum ReflexMode {
        DISABLED, ENABLED, BOOST
    }

    /**
     * Only HYBRID lets the reflection and shadow flags through; any other mode forces both to
     * false in resolveRuntimeParameters.
     */
    public enum RayTracingMode {
        DISABLED, HYBRID
    }

    /**
     * Any preset other than DISABLED survives resolution only with HYBRID ray tracing active and
     * denoiser support reported by NativeBridge.
     */
    public enum DenoiserPreset {
        DISABLED, FAST, BALANCED, QUALITY
    }

    // ============================================================
    // Main Settings
    // ============================================================
    public boolean isModEnabled = true;
    /**
     * The configured choice; resolveRuntimeParameters may run a different mode, down to DISABLED,
     * when the hardware or this integration lacks it.
     */
    public UpscalerType currentUpscaler = UpscalerType.DLSS;
    public QualityPreset qualityPreset = QualityPreset.QUALITY;
    /**
     * Stored unclamped; getEffectiveRenderScale limits it to the range 0.25 to 1.0 when it reads
     * it, and only under the CUSTOM preset.
     */
    public float customRenderScale = 0.667f;
    /**
     * Sent to NativeBridge as it is, with no clamping in this class.
     */
    public float sharpnessValue = 0.5f;

    // Frame Generation
    public FrameGenEngine frameGenEngine = FrameGenEngine.DISABLED;
    /**
     * Clamped to 2..4 both in load and in resolveRuntimeParameters, and cut to 2 whenever AMD FSR3
     * frame generation stays active.
     */
    public int frameGenMultiplier = 2;
    public float antiGhostingStrength = 0.5f;
    /**
     * When set, the cross-vendor flag sent to native is true even on GPUs that report AMD FFX
     * support; without it, selecting FSR on other GPUs still turns the flag on.
     */
    public boolean enableExperimentalAmdCrossVendor = false;

    // Ray Tracing
    public RayTracingMode rayTracingMode = RayTracingMode.DISABLED;
    public boolean rayTracedReflections = true;
    public boolean rayTracedShadows = true;
    /**
     * Clamped to 16..512 in load and again in resolveRuntimeParameters, so a value set in code
     * between those calls is also bounded.
     */
    public int rayTracingMaxDistance = 128;
    public DenoiserPreset denoiserPreset = DenoiserPreset.DISABLED;

    // Advanced / Debug
    public UpscalerVersion upscalerVersion = UpscalerVersion.AUTO;
    public ReflexMode reflexMode = ReflexMode.DISABLED;
    public boolean showPerfOverlay = false;
    public boolean debugLogging = false;

    // ============================================================
    // Backward-Compatible Fields
    // These exist, so old config files still parse.
    // ============================================================

    @Deprecated
    public QualityPreset dlssQuality = QualityPreset.QUALITY;

    /**
     * save derives this from frameGenEngine before each write; load never reads it back.
     */
    @Deprecated
    public boolean isFrameGenEnabled = false;

    // ============================================
    // Persistence
    // ============================================

    public static ModConfigData load() {
        // A missing file is written out at once with defaults, so the next start finds one; a
        // failed write is only logged and the defaults are still returned.
        if (!Files.exists(CONFIG_PATH)) {
            ModConfigData config = new ModConfigData();
            config.save();
            return config;
        }

        try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH)) {
            // Keys absent from the file keep their initializer values because Gson builds the
            // object through the no-argument constructor.
            ModConfigData loaded = GSON.fromJson(reader, ModConfigData.class);
            // Gson returns null for an empty document; this returns defaults without saving them.
            if (loaded == null) {
                return new ModConfigData();
            }

            // An explicit JSON null, or an enum name that matches no constant, leaves an enum
            // field null, so each enum falls back to the value of a fresh instance.
            ModConfigData defaults = new ModConfigData();
            loaded.currentUpscaler = Objects.requireNonNullElse(loaded.currentUpscaler, defaults.currentUpscaler);
            loaded.qualityPreset = Objects.requireNonNullElse(loaded.qualityPreset, defaults.qualityPreset);
            loaded.frameGenEngine = Objects.requireNonNullElse(loaded.frameGenEngine, defaults.frameGenEngine);
            loaded.rayTracingMode = Objects.requireNonNullElse(loaded.rayTracingMode, defaults.rayTracingMode);
            loaded.denoiserPreset = Objects.requireNonNullElse(loaded.denoiserPreset, defaults.denoiserPreset);
            loaded.upscalerVersion = Objects.requireNonNullElse(loaded.upscalerVersion, defaults.upscalerVersion);
            loaded.reflexMode = Objects.requireNonNullElse(loaded.reflexMode, defaults.reflexMode);

            // dlssQuality takes over only while qualityPreset holds QUALITY. For example, a file
            // with dlssQuality PERFORMANCE and no qualityPreset loads as PERFORMANCE. Because save
            // keeps the two fields equal, a file it wrote passes through this step unchanged.
            if (loaded.dlssQuality != null && loaded.qualityPreset == QualityPreset.QUALITY) {
                loaded.qualityPreset = loaded.dlssQuality;
            }

            // Out-of-range values are pulled to the nearest bound: a multiplier of 7 becomes 4, 0
            // becomes 2, and a distance of 2000 becomes 512.
            loaded.frameGenMultiplier = Math.max(2, Math.min(4, loaded.frameGenMultiplier));
            loaded.rayTracingMaxDistance = Math.max(16, Math.min(512, loaded.rayTracingMaxDistance));
            return loaded;
        } catch (RuntimeException e) {
            LOGGER.error("[Config] Invalid or incompatible JSON config. Falling back to defaults: {}", CONFIG_PATH, e);
            RuntimeStatusNotifier.warnOnce(
                    "config-invalid-json",
                    "Configuration file is invalid and was reset to safe defaults for this session.");
            return new ModConfigData();
        } catch (IOException e) {
            LOGGER.error("[Config] Failed to read config file {}. Falling back to defaults.", CONFIG_PATH, e);
            return new ModConfigData();
        }
    }

    public void save() {
        // Mirrors the current fields into the deprecated ones, so the written file carries both.
        this.dlssQuality = this.qualityPreset;
        this.isFrameGenEnabled = (this.frameGenEngine != FrameGenEngine.DISABLED);

        try {
            // Creates the config directory if it does not exist; writeString then replaces the
            // whole file.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
        } catch (IOException e) {
            // The caller gets no signal of a failed write; the in-memory settings stay as they
            // are.
            LOGGER.error("[Config] Failed to save configuration to {}", CONFIG_PATH, e);
        }
    }

    /**
     * Persists first, so the file is updated even when Vulkan is not active and nothing is pushed
     * to the native side.
     */
    public void saveAndApply() {
        save();

        if (VulkanUpscalerClient.isVulkanActive) {
            // Resolved once here, so the logged warnings, the client state, the native parameters
            // and the resize request all use the same snapshot.
            EffectiveRuntimeParameters runtime = resolveRuntimeParameters();
            logRuntimeWarnings(VulkanUpscalerClient.LOGGER, "[Config]", runtime);
            VulkanUpscalerClient.updateRuntimeParameters(runtime);

            // The quality preset, sharpness and reflex values come straight from the config
            // fields; the upscaler, frame-generation and cross-vendor values come from the
            // resolved snapshot.
            NativeBridge.setParameters(
                    runtime.upscalerMode,
                    qualityPreset.ordinal(),
                    sharpnessValue,
                    runtime.frameGenEngine,
                    reflexMode.ordinal(),
                    runtime.frameGenMultiplier,
                    runtime.runtimeExperimentalAmdCrossVendor);
            NativeBridge.setRayTracingParameters(
                    runtime.rayTracingMode,
                    runtime.rayTracedReflections,
                    runtime.rayTracedShadows,
                    runtime.rayTracingMaxDistance,
                    runtime.denoiserPreset);
            // These calls run only after both native parameter sets have been sent.
            VulkanUpscalerClient.syncRuntimeParametersWithNativeState(true);
            UpscalerPipeline.resetRuntimeBypass();
            NativeBridge.resetPerfCounters();

            // The resize request is the last step and receives the same resolved snapshot.
            VulkanUpscalerClient.requestRendererResizeForRuntime(runtime);
        }
    }

    // ============================================
    // Helpers
    // ============================================

    public float getEffectiveRenderScale() {
        // DISABLED and DLAA render at native size. This reads the configured upscaler, not the
        // resolved one, so a DLSS choice that resolveRuntimeParameters drops to DISABLED still
        // gets a scale below 1.
        if (currentUpscaler == UpscalerType.DISABLED || currentUpscaler == UpscalerType.DLAA) {
            return 1.0f;
        }

        return switch (qualityPreset) {
            case ULTRA_PERFORMANCE -> 0.333f;
            case PERFORMANCE -> 0.50f;
            case BALANCED -> 0.58f;
            case QUALITY -> 0.667f;
            case ULTRA_QUALITY -> 0.77f;
            case NATIVE_AA -> 1.0f;
            // CUSTOM is bounded on read: 0.1 gives 0.25, 1.5 gives 1.0, and 0.75 passes through.
            case CUSTOM -> Math.max(0.25f, Math.min(1.0f, customRenderScale));
        };
    }

    /**
     * Immutable result of resolveRuntimeParameters. Each int field holds an enum ordinal, and each
     * warning is null unless that category was lowered or needs notice.
     */
    public static final class EffectiveRuntimeParameters {
        public final int upscalerMode;
        public final int frameGenEngine;
        public final int frameGenMultiplier;
        public final boolean runtimeExperimentalAmdCrossVendor;
        public final int rayTracingMode;
        public final boolean rayTracedReflections;
        public final boolean rayTracedShadows;
        public final int rayTracingMaxDistance;
        public final int denoiserPreset;
        public final String upscalerWarning;
        public final String frameGenWarning;
        public final String multiplierWarning;
        public final String rayTracingWarning;
        public final String denoiserWarning;

        public EffectiveRuntimeParameters(
                int upscalerMode,
                int frameGenEngine,
                int frameGenMultiplier,
                boolean runtimeExperimentalAmdCrossVendor,
                int rayTracingMode,
                boolean rayTracedReflections,
                boolean rayTracedShadows,
                int rayTracingMaxDistance,
                int denoiserPreset,
                String upscalerWarning,
                String frameGenWarning,
                String multiplierWarning,
                String rayTracingWarning,
                String denoiserWarning) {
            this.upscalerMode = upscalerMode;
            this.frameGenEngine = frameGenEngine;
            this.frameGenMultiplier = frameGenMultiplier;
            this.runtimeExperimentalAmdCrossVendor = runtimeExperimentalAmdCrossVendor;
            this.rayTracingMode = rayTracingMode;
            this.rayTracedReflections = rayTracedReflections;
            this.rayTracedShadows = rayTracedShadows;
            this.rayTracingMaxDistance = rayTracingMaxDistance;
            this.denoiserPreset = denoiserPreset;
            this.upscalerWarning = upscalerWarning;
            this.frameGenWarning = frameGenWarning;
            this.multiplierWarning = multiplierWarning;
            this.rayTracingWarning = rayTracingWarning;
            this.denoiserWarning = denoiserWarning;
        }
    }

    /**
     * Starts from the configured values with integers clamped, then applies the support checks in
     * order: upscaler, frame generation, ray tracing, then denoiser. Later checks read the results
     * of earlier ones, so moving a block changes the outcome. NativeBridge is queried on every
     * call.
     */
    public EffectiveRuntimeParameters resolveRuntimeParameters() {
        int effectiveUpscalerMode = currentUpscaler.ordinal();
        int effectiveFrameGenEngine = frameGenEngine.ordinal();
        int effectiveFrameGenMultiplier = Math.max(2, Math.min(4, frameGenMultiplier));
        int effectiveRayTracingMode = rayTracingMode.ordinal();
        boolean effectiveRayTracedReflections = rayTracedReflections;
        boolean effectiveRayTracedShadows = rayTracedShadows;
        int effectiveRayTracingMaxDistance = Math.max(16, Math.min(512, rayTracingMaxDistance));
        int effectiveDenoiserPreset = denoiserPreset.ordinal();
        String upscalerWarning = null;
        String frameGenWarning = null;
        String multiplierWarning = null;
        String rayTracingWarning = null;
        String denoiserWarning = null;

        boolean amdFfxGpuSupported = NativeBridge.isAmdFfxGpuSupported();
        boolean dlssSupported = NativeBridge.isDlssSupported();
        // On a GPU without AMD FFX support, choosing FSR or FSR3 frame generation turns the
        // experimental cross-vendor path on, even when the user flag is off.
        boolean crossVendorRequiredBySelection = !amdFfxGpuSupported
                && (effectiveUpscalerMode == UpscalerType.FSR.ordinal()
                        || effectiveFrameGenEngine == FrameGenEngine.AMD_FSR3.ordinal());
        boolean runtimeExperimentalCrossVendor = enableExperimentalAmdCrossVendor || crossVendorRequiredBySelection;
        boolean allowAmdFfxPath = amdFfxGpuSupported || runtimeExperimentalCrossVendor;
        // True only when the cross-vendor path runs on hardware without FFX support; this selects
        // the wording of the experimental warnings below.
        boolean experimentalCrossVendor = !amdFfxGpuSupported && runtimeExperimentalCrossVendor;

        // DLSS and DLAA share one support check, and either falls back to DISABLED.
        if ((effectiveUpscalerMode == UpscalerType.DLSS.ordinal()
                || effectiveUpscalerMode == UpscalerType.DLAA.ordinal())
                && !dlssSupported) {
            upscalerWarning = "DLSS/DLAA selected but unsupported on this GPU/driver. Falling back to vanilla rendering path.";
            effectiveUpscalerMode = UpscalerType.DISABLED.ordinal();
        }

        if (effectiveUpscalerMode == UpscalerType.NIS.ordinal()) {
            upscalerWarning = "NIS upscaler path is not implemented in this runtime yet. Falling back to vanilla rendering path.";
            effectiveUpscalerMode = UpscalerType.DISABLED.ordinal();
        }
        if (effectiveUpscalerMode == UpscalerType.XESS.ordinal()) {
            upscalerWarning = "XeSS upscaler path is not implemented in this runtime yet. Falling back to vanilla rendering path.";
            effectiveUpscalerMode = UpscalerType.DISABLED.ordinal();
        }

        if (effectiveUpscalerMode == UpscalerType.FSR.ordinal() && !allowAmdFfxPath) {
            upscalerWarning = "FSR upscaler path is disabled on this GPU/driver for runtime stability. Falling back to vanilla rendering path.";
            effectiveUpscalerMode = UpscalerType.DISABLED.ordinal();
        } else if (effectiveUpscalerMode == UpscalerType.FSR.ordinal() && experimentalCrossVendor) {
            upscalerWarning = crossVendorRequiredBySelection && !enableExperimentalAmdCrossVendor
                    ? "FSR upscaler auto-enabled EXPERIMENTAL cross-vendor mode on non-AMD hardware to keep FSR/FSR3 available."
                    : "FSR upscaler is running in EXPERIMENTAL cross-vendor mode on non-AMD hardware.";
        }

        if (effectiveFrameGenEngine == FrameGenEngine.NVIDIA_DLSSG.ordinal()
                && !NativeBridge.isDlssgSupported()) {
            frameGenWarning = "DLSS-G selected but unsupported on this GPU. Disabling frame generation path.";
            effectiveFrameGenEngine = FrameGenEngine.DISABLED.ordinal();
        }
        // Checked after the upscaler fallbacks, so DLSS dropping to DISABLED also drops DLSS-G.
        if (effectiveFrameGenEngine == FrameGenEngine.NVIDIA_DLSSG.ordinal()) {
            boolean dlssPathActive = effectiveUpscalerMode == UpscalerType.DLSS.ordinal()
                    || effectiveUpscalerMode == UpscalerType.DLAA.ordinal();
            if (!dlssPathActive) {
                frameGenWarning = "DLSS-G requires DLSS or DLAA upscaler in this integration. Disabling frame generation path for current settings.";
                effectiveFrameGenEngine = FrameGenEngine.DISABLED.ordinal();
            }
        }
        // Requires FSR to have survived the upscaler checks above.
        if (effectiveFrameGenEngine == FrameGenEngine.AMD_FSR3.ordinal()) {
            if (effectiveUpscalerMode != UpscalerType.FSR.ordinal()) {
                frameGenWarning = "AMD FSR3 Frame Generation requires FSR upscaler. Disabling frame generation path for current settings.";
                effectiveFrameGenEngine = FrameGenEngine.DISABLED.ordinal();
            } else if (!allowAmdFfxPath) {
                frameGenWarning = "AMD FSR3 Frame Generation requires an AMD FFX-compatible path. Disabling frame generation path for current settings.";
                effectiveFrameGenEngine = FrameGenEngine.DISABLED.ordinal();
            } else if (!NativeBridge.isAmdFrameGenReady()) {
                frameGenWarning = experimentalCrossVendor
                        ? "AMD FSR3 Frame Generation is in EXPERIMENTAL cross-vendor mode and not ready yet. It will activate once swapchain prerequisites are satisfied."
                        : "AMD FSR3 Frame Generation is not ready (or unsupported on this GPU/driver). It remains disabled until prerequisites are satisfied.";
            }

            // For example, FSR3 with a multiplier of 4 resolves to 2 with a warning; DLSS-G keeps
            // the clamped 2..4 value.
            if (effectiveFrameGenEngine != FrameGenEngine.DISABLED.ordinal()
                    && effectiveFrameGenMultiplier > 2) {
                multiplierWarning = "AMD FSR3 Frame Generation currently runs at 2x in this integration path. Requested 3x/4x is accepted for future compatibility but clamped at runtime.";
                effectiveFrameGenMultiplier = 2;
            }
        }

        boolean rayTracingSupported = NativeBridge.isRayTracingSupported();
        boolean denoiserSupported = NativeBridge.isDenoiserSupported();
        // Unsupported hardware turns off the mode and both features; with both features unchecked,
        // only the mode is turned off, since the flags are already false.
        if (effectiveRayTracingMode == RayTracingMode.HYBRID.ordinal()) {
            if (!rayTracingSupported) {
                rayTracingWarning = "Hybrid ray tracing selected but unsupported on this GPU/driver. Falling back to raster-only rendering path.";
                effectiveRayTracingMode = RayTracingMode.DISABLED.ordinal();
                effectiveRayTracedReflections = false;
                effectiveRayTracedShadows = false;
            } else if (!effectiveRayTracedReflections && !effectiveRayTracedShadows) {
                rayTracingWarning = "Hybrid ray tracing selected with both reflections and shadows disabled. Falling back to raster-only rendering path.";
                effectiveRayTracingMode = RayTracingMode.DISABLED.ordinal();
            }
        } else {
            // Any non-hybrid mode sends both feature flags as false, so native never receives
            // features without a ray-tracing mode.
            effectiveRayTracedReflections = false;
            effectiveRayTracedShadows = false;
        }

        // The warning appears only when the user picked a ray-tracing mode that fell back. With
        // ray tracing set to DISABLED and the denoiser set to QUALITY, the denoiser is dropped
        // silently.
        if (effectiveRayTracingMode == RayTracingMode.DISABLED.ordinal()
                && effectiveDenoiserPreset != DenoiserPreset.DISABLED.ordinal()) {
            if (rayTracingMode != RayTracingMode.DISABLED) {
                denoiserWarning = "Denoiser requires Hybrid Ray Tracing. Disabling denoiser path for current settings.";
            }
            effectiveDenoiserPreset = DenoiserPreset.DISABLED.ordinal();
        }

        // The support check runs only for a denoiser that is still enabled after the ray-tracing
        // rule.
        if (effectiveDenoiserPreset != DenoiserPreset.DISABLED.ordinal() && !denoiserSupported) {
            denoiserWarning = "Selected denoiser preset is unsupported on this GPU/driver. Disabling denoiser path for current settings.";
            effectiveDenoiserPreset = DenoiserPreset.DISABLED.ordinal();
        }

        // Passes runtimeExperimentalCrossVendor rather than experimentalCrossVendor, so the user
        // flag reaches native even on GPUs with FFX support.
        return new EffectiveRuntimeParameters(
                effectiveUpscalerMode,
                effectiveFrameGenEngine,
                effectiveFrameGenMultiplier,
                runtimeExperimentalCrossVendor,
                effectiveRayTracingMode,
                effectiveRayTracedReflections,
                effectiveRayTracedShadows,
                effectiveRayTracingMaxDistance,
                effectiveDenoiserPreset,
                upscalerWarning,
                frameGenWarning,
                multiplierWarning,
                rayTracingWarning,
                denoiserWarning);
    }

    /**
     * Each non-null warning is logged with the prefix and sent to warnOnce under a key made of its
     * category and the hex hash of its text. Identical messages share a key, while different
     * messages in the same category get different keys.
     */
    public static void logRuntimeWarnings(Logger logger, String prefix, EffectiveRuntimeParameters params) {
        if (params.upscalerWarning != null) {
            logger.warn("{} {}", prefix, params.upscalerWarning);
            RuntimeStatusNotifier.warnOnce(
                    "runtime-upscaler-warning-" + Integer.toHexString(params.upscalerWarning.hashCode()),
                    params.upscalerWarning);
        }
        if (params.frameGenWarning != null) {
            logger.warn("{} {}", prefix, params.frameGenWarning);
            RuntimeStatusNotifier.warnOnce(
                    "runtime-framegen-warning-" + Integer.toHexString(params.frameGenWarning.hashCode()),
                    params.frameGenWarning);
        }
        if (params.multiplierWarning != null) {
            logger.warn("{} {}", prefix, params.multiplierWarning);
            RuntimeStatusNotifier.warnOnce(
                    "runtime-multiplier-warning-" + Integer.toHexString(params.multiplierWarning.hashCode()),
                    params.multiplierWarning);
        }
        if (params.rayTracingWarning != null) {
            logger.warn("{} {}", prefix, params.rayTracingWarning);
            RuntimeStatusNotifier.warnOnce(
                    "runtime-raytracing-warning-" + Integer.toHexString(params.rayTracingWarning.hashCode()),
                    params.rayTracingWarning);
        }
        if (params.denoiserWarning != null) {
            logger.warn("{} {}", prefix, params.denoiserWarning);
            RuntimeStatusNotifier.warnOnce(
                    "runtime-denoiser-warning-" + Integer.toHexString(params.denoiserWarning.hashCode()),
                    params.denoiserWarning);
        }
    }

}
