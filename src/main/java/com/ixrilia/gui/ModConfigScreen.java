/*
 * Builds the mod's settings screen with YetAnotherConfigLib, across four tabs: upscaling, frame
 * generation, ray tracing and advanced options. Each option reads and writes one field of the
 * shared config object through a getter and setter lambda, and it holds a default value for reset.
 * Edits are held by the screen until the user saves. Saving calls saveAndApply on that same
 * object. Two integer options clamp their value in the setter as well as in the slider range.
 */
package com.ixrilia.gui;

import com.ixrilia.core.VulkanUpscalerClient;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.BooleanControllerBuilder;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.FloatSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Has only static members and is never instantiated. The one entry point is the static create
 * method, which other code uses as a method reference.
 */
public class ModConfigScreen {

    /**
     * Copied once, when this class is first initialised, from the static CONFIG field of the
     * client class. Every binding and the save callback act on this one object. If CONFIG is later
     * pointed at a new object, this screen keeps editing the old one. If CONFIG is still null when
     * create is first called, each getter lambda throws a NullPointerException when the screen
     * reads its value.
     */
    private static final ModConfigData config = VulkanUpscalerClient.CONFIG;

    /**
     * Builds a new screen each time it is called, so each option shows the config's current field
     * values when the screen opens. The parent argument goes to generateScreen as the screen that
     * YACL returns to on close. It is not used anywhere else here. The first argument of each
     * binding call is the default value, not the current one. For example, Upscaler Type resets to
     * DLSS, Quality Preset to QUALITY, Max Ray Distance to 128, and every on/off switch to the
     * literal given.
     */
    public static Screen create(Screen parent) {
        // Categories appear as tabs in the order they are added to this chain. Options within a
        // tab also keep their chain order. Each enum controller gets its choices from the enum
        // class it is given, so adding a constant to one of those enums adds a choice here
        // automatically. Description strings are fixed text and must be edited by hand to match.
        // Float sliders move in steps of 0.05 within their range, for example 0.25 to 1.0 for
        // render scale. The Frame Generation Multiplier and Max Ray Distance setters clamp even
        // though their sliders already limit the range, so the field stays in bounds if the setter
        // gets an out-of-range value. For example, a multiplier of 5 becomes Math.max(2,
        // Math.min(4, 5)) = 4, and 1 becomes 2. A distance of 600 becomes 512, and 8 becomes 16.
        // Apart from these two, setters store the value unchanged. The save callback,
        // config::saveAndApply, is the only place changes leave the config object.
        return YetAnotherConfigLib.createBuilder()
            .title(Component.literal("Vulkan Upscaler Settings"))

            // ── Category 1: Upscaling ────────────────────────────────────────
            .category(ConfigCategory.createBuilder()
                .name(Component.literal("Upscaling"))
                .tooltip(Component.literal("Core upscaling technology and resolution settings."))

                .option(Option.<Boolean>createBuilder()
                    .name(Component.literal("Enable Mod"))
                    .description(OptionDescription.of(Component.literal(
                        "Master switch for all Vulkan upscaling features. " +
                        "When disabled, Minecraft uses its default Vulkan renderer with zero performance impact.")))
                    .binding(true,
                        () -> config.isModEnabled,
                        val -> config.isModEnabled = val)
                    .controller(BooleanControllerBuilder::create)
                    .build())

                .option(Option.<ModConfigData.UpscalerType>createBuilder()
                    .name(Component.literal("Upscaler Type"))
                    .description(OptionDescription.of(Component.literal(
                        "DLSS: NVIDIA RTX only — AI-powered upscaling (best quality)\n" +
                        "DLAA: NVIDIA RTX — full-resolution anti-aliasing only\n" +
                        "FSR: AMD FidelityFX — spatial upscaling (works on all GPUs)\n" +
                        "NIS: NVIDIA Image Scaling — shader-based sharpen+upscale (all GPUs)\n" +
                        "XeSS: Intel Arc GPUs (future support)")))
                    .binding(ModConfigData.UpscalerType.DLSS,
                        () -> config.currentUpscaler,
                        val -> config.currentUpscaler = val)
                    .controller(opt -> EnumControllerBuilder.create(opt)
                        .enumClass(ModConfigData.UpscalerType.class))
                    .build())

                .option(Option.<ModConfigData.QualityPreset>createBuilder()
                    .name(Component.literal("Quality Preset"))
                    .description(OptionDescription.of(Component.literal(
                        "Controls the internal render resolution.\n\n" +
                        "Ultra Performance: ~33% area — extreme FPS, lowest quality\n" +
                        "Performance: ~50% area — high FPS\n" +
                        "Balanced: ~58% area — balanced FPS / quality\n" +
                        "Quality: ~67% area — recommended for most setups\n" +
                        "Ultra Quality: ~77% area — near-native quality\n" +
                        "Native AA: 100% — upscaler used as anti-aliasing only\n" +
                        "Custom: Use the custom render scale slider below")))
                    .binding(ModConfigData.QualityPreset.QUALITY,
                        () -> config.qualityPreset,
                        val -> config.qualityPreset = val)
                    .controller(opt -> EnumControllerBuilder.create(opt)
                        .enumClass(ModConfigData.QualityPreset.class))
                    .build())

                .option(Option.<Float>createBuilder()
                    .name(Component.literal("Custom Render Scale"))
                    .description(OptionDescription.of(Component.literal(
                        "Manual control of the internal render resolution.\n" +
                        "Only active when Quality Preset is set to 'CUSTOM'.\n\n" +
                        "0.25 = 25% of native (extremely aggressive, low quality)\n" +
                        "0.50 = 50% of native (good FPS boost)\n" +
                        "0.75 = 75% of native (subtle quality loss)\n" +
                        "1.00 = Native resolution (no upscaling)")))
                    .binding(0.667f,
                        () -> config.customRenderScale,
                        val -> config.customRenderScale = val)
                    .controller(opt -> FloatSliderControllerBuilder.create(opt)
                        .range(0.25f, 1.0f)
                        .step(0.05f))
                    .build())

                .option(Option.<Float>createBuilder()
                    .name(Component.literal("Sharpness (CAS)"))
                    .description(OptionDescription.of(Component.literal(
                        "Contrast Adaptive Sharpening strength applied after upscaling.\n" +
                        "Compensates for any softness introduced by the upscaler.\n\n" +
                        "0.0 = No sharpening\n" +
                        "0.5 = Recommended\n" +
                        "1.0 = Maximum sharpening (may introduce ringing)")))
                    .binding(0.5f,
                        () -> config.sharpnessValue,
                        val -> config.sharpnessValue = val)
                    .controller(opt -> FloatSliderControllerBuilder.create(opt)
                        .range(0.0f, 1.0f)
                        .step(0.05f))
                    .build())

                .build())

            // ── Category 2: Frame Generation ─────────────────────────────────
            .category(ConfigCategory.createBuilder()
                .name(Component.literal("Frame Generation"))
                .tooltip(Component.literal("Frame generation and latency settings."))

                .option(Option.<ModConfigData.FrameGenEngine>createBuilder()
                    .name(Component.literal("Frame Generation Engine"))
                    .description(OptionDescription.of(Component.literal(
                        "Generates synthetic interpolated frames between real rendered frames to dramatically boost perceived FPS.\n\n" +
                        "NVIDIA DLSS-G: Requires RTX 40-series or newer. Best quality.\n" +
                        "AMD FSR 3: Native AMD path by default, optional experimental cross-vendor mode in Advanced settings.\n\n" +
                        "⚠ Adds ~1 frame of input latency. Enable Reflex to compensate.")))
                    .binding(ModConfigData.FrameGenEngine.DISABLED,
                        () -> config.frameGenEngine,
                        val -> config.frameGenEngine = val)
                    .controller(opt -> EnumControllerBuilder.create(opt)
                        .enumClass(ModConfigData.FrameGenEngine.class))
                    .build())

                .option(Option.<Integer>createBuilder()
                    .name(Component.literal("Frame Generation Multiplier"))
                    .description(OptionDescription.of(Component.literal(
                        "Sets the output frame multiplier.\n\n" +
                        "2x = 1 generated frame per real frame\n" +
                        "3x = 2 generated frames per real frame\n" +
                        "4x = 3 generated frames per real frame\n\n" +
                        "DLSS-G uses this directly. AMD FSR3 currently clamps to 2x in this integration path.")))
                    .binding(2,
                        () -> config.frameGenMultiplier,
                        val -> config.frameGenMultiplier = Math.max(2, Math.min(4, val)))
                    .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                        .range(2, 4)
                        .step(1))
                    .build())

                .option(Option.<Float>createBuilder()
                    .name(Component.literal("Anti-Ghosting Strength"))
                    .description(OptionDescription.of(Component.literal(
                        "Controls how aggressively the frame generator removes ghosting artifacts on fast-moving objects.\n\n" +
                        "0.0 = No correction (more ghosting, smoother motion)\n" +
                        "0.5 = Balanced (recommended)\n" +
                        "1.0 = Aggressive (less ghosting, may cause flickering)")))
                    .binding(0.5f,
                        () -> config.antiGhostingStrength,
                        val -> config.antiGhostingStrength = val)
                    .controller(opt -> FloatSliderControllerBuilder.create(opt)
                        .range(0.0f, 1.0f)
                        .step(0.05f))
                    .build())

                .option(Option.<ModConfigData.ReflexMode>createBuilder()
                    .name(Component.literal("NVIDIA Reflex"))
                    .description(OptionDescription.of(Component.literal(
                        "Reduces input-to-display latency by synchronizing the CPU and GPU render pipeline.\n\n" +
                        "Enabled: Low latency mode — reduces queue pressure.\n" +
                        "Boost: Low latency + forces GPU to run at max clocks.\n\n" +
                        "Highly recommended when Frame Generation is active.")))
                    .binding(ModConfigData.ReflexMode.DISABLED,
                        () -> config.reflexMode,
                        val -> config.reflexMode = val)
                    .controller(opt -> EnumControllerBuilder.create(opt)
                        .enumClass(ModConfigData.ReflexMode.class))
                    .build())

                .build())

            // ── Category 3: Ray Tracing ──────────────────────────────────────
            .category(ConfigCategory.createBuilder()
                .name(Component.literal("Ray Tracing"))
                .tooltip(Component.literal("Hybrid RT controls (V1: reflections + shadows + denoiser)."))

                .option(Option.<ModConfigData.RayTracingMode>createBuilder()
                    .name(Component.literal("Ray Tracing Mode"))
                    .description(OptionDescription.of(Component.literal(
                        "DISABLED: Raster-only rendering\n" +
                        "HYBRID: Enables selective RT effects (V1 scope).\n\n" +
                        "If unsupported by your GPU/driver, runtime guardrails will disable RT automatically.")))
                    .binding(ModConfigData.RayTracingMode.DISABLED,
                        () -> config.rayTracingMode,
                        val -> config.rayTracingMode = val)
                    .controller(opt -> EnumControllerBuilder.create(opt)
                        .enumClass(ModConfigData.RayTracingMode.class))
                    .build())

                .option(Option.<Boolean>createBuilder()
                    .name(Component.literal("RT Reflections"))
                    .description(OptionDescription.of(Component.literal(
                        "Enable ray-traced reflections in Hybrid RT mode.")))
                    .binding(true,
                        () -> config.rayTracedReflections,
                        val -> config.rayTracedReflections = val)
                    .controller(BooleanControllerBuilder::create)
                    .build())

                .option(Option.<Boolean>createBuilder()
                    .name(Component.literal("RT Shadows"))
                    .description(OptionDescription.of(Component.literal(
                        "Enable ray-traced shadows in Hybrid RT mode.")))
                    .binding(true,
                        () -> config.rayTracedShadows,
                        val -> config.rayTracedShadows = val)
                    .controller(BooleanControllerBuilder::create)
                    .build())

                .option(Option.<Integer>createBuilder()
                    .name(Component.literal("Max Ray Distance"))
                    .description(OptionDescription.of(Component.literal(
                        "Maximum ray travel distance for RT effects.\n\n" +
                        "Lower values improve performance.\n" +
                        "Higher values improve distant reflection/shadow accuracy.")))
                    .binding(128,
                        () -> config.rayTracingMaxDistance,
                        val -> config.rayTracingMaxDistance = Math.max(16, Math.min(512, val)))
                    .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                        .range(16, 512)
                        .step(16))
                    .build())

                .option(Option.<ModConfigData.DenoiserPreset>createBuilder()
                    .name(Component.literal("Denoiser Preset"))
                    .description(OptionDescription.of(Component.literal(
                        "Temporal-spatial denoiser preset for RT outputs.\n\n" +
                        "DISABLED: No denoiser\n" +
                        "FAST: Lower latency, more noise\n" +
                        "BALANCED: Recommended\n" +
                        "QUALITY: Strongest denoising, more blur risk")))
                    .binding(ModConfigData.DenoiserPreset.DISABLED,
                        () -> config.denoiserPreset,
                        val -> config.denoiserPreset = val)
                    .controller(opt -> EnumControllerBuilder.create(opt)
                        .enumClass(ModConfigData.DenoiserPreset.class))
                    .build())

                .build())

            // ── Category 4: Advanced ─────────────────────────────────────────
            .category(ConfigCategory.createBuilder()
                .name(Component.literal("Advanced"))
                .tooltip(Component.literal("DLL versioning, diagnostics, and debug options."))

                .option(Option.<ModConfigData.UpscalerVersion>createBuilder()
                    .name(Component.literal("Upscaler DLL Version"))
                    .description(OptionDescription.of(Component.literal(
                        "Select the specific DLSS/FSR backend version to load.\n\n" +
                        "AUTO: Let the mod select the best available.\n" +
                        "Specific versions require the corresponding .dll files in .minecraft/config/vulkan_upscaler/natives/.\n\n" +
                        "Only change this if you know what you're doing.")))
                    .binding(ModConfigData.UpscalerVersion.AUTO,
                        () -> config.upscalerVersion,
                        val -> config.upscalerVersion = val)
                    .controller(opt -> EnumControllerBuilder.create(opt)
                        .enumClass(ModConfigData.UpscalerVersion.class))
                    .build())

                .option(Option.<Boolean>createBuilder()
                    .name(Component.literal("Performance Overlay"))
                    .description(OptionDescription.of(Component.literal(
                        "Show a small real-time performance overlay in the top-left corner of the screen showing:\n" +
                        "  - Current FPS (real + generated)\n" +
                        "  - Render resolution\n" +
                        "  - Active upscaler + mode")))
                    .binding(false,
                        () -> config.showPerfOverlay,
                        val -> config.showPerfOverlay = val)
                    .controller(BooleanControllerBuilder::create)
                    .build())

                .option(Option.<Boolean>createBuilder()
                    .name(Component.literal("Debug Logging"))
                    .description(OptionDescription.of(Component.literal(
                        "Enable verbose per-frame debug logging.\n" +
                        "WARNING: This will spam the log file and may cause minor performance degradation. Only use for troubleshooting.")))
                    .binding(false,
                        () -> config.debugLogging,
                        val -> config.debugLogging = val)
                    .controller(BooleanControllerBuilder::create)
                    .build())

                .option(Option.<Boolean>createBuilder()
                    .name(Component.literal("Experimental AMD FG On Non-AMD GPUs"))
                    .description(OptionDescription.of(Component.literal(
                        "Allows AMD FSR upscaling/frame generation paths on non-AMD hardware.\n\n" +
                        "⚠ Experimental: can be unstable depending on driver/runtime combination.\n" +
                        "Note: when FSR/AMD FSR3 is explicitly selected on non-AMD GPUs, the mod may auto-enable this path at runtime to keep those features available.")))
                    .binding(false,
                        () -> config.enableExperimentalAmdCrossVendor,
                        val -> config.enableExperimentalAmdCrossVendor = val)
                    .controller(BooleanControllerBuilder::create)
                    .build())

                .build())

            .save(config::saveAndApply)
            .build()
            .generateScreen(parent);
    }
}
