/*
 * Checks what happens when the Vulkan device becomes ready, and how
 * ModConfigData.resolveRuntimeParameters turns the requested upscaler, frame generation, ray
 * tracing and denoiser settings into effective values and warnings. The GPU is chosen by the
 * physical-device handle, either passed to NativeBridge.initStreamline directly or captured before
 * onVulkanReady. The last test follows the effective runtime as the native state, a forced
 * fallback and newly applied settings change it.
 */
package com.ixrilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrilia.bridge.NativeBridge;
import com.ixrilia.core.VulkanUpscalerClient;
import com.ixrilia.gui.ModConfigData;
import com.ixrilia.gui.ModConfigData.DenoiserPreset;
import com.ixrilia.gui.ModConfigData.EffectiveRuntimeParameters;
import com.ixrilia.gui.ModConfigData.FrameGenEngine;
import com.ixrilia.gui.ModConfigData.RayTracingMode;
import com.ixrilia.gui.ModConfigData.UpscalerType;
import com.ixrilia.vulkan.VulkanHandleExtractor;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VulkanReadyTest {
    /** AMD-like GPU: FSR, AMD FFX, RT, denoiser, RT ready; AMD frame generation not ready yet. */
    private static final long AMD_NOT_READY = 0x1E2L;

    private Minecraft mc;

    @BeforeEach
    void start() throws Exception {
        TestGame.loadNatives();
        TestGame.resetConfig();
        mc = TestGame.client();
    }

    /**
     * Capture comes first because onVulkanReady checks the captured handles; the zero-device case
     * below shows this.
     */
    private static void deviceReady(long physicalDevice, long device) {
        VulkanHandleExtractor.capture(1L, physicalDevice, device);
        VulkanUpscalerClient.onVulkanReady(4L, 0, 5L, 1);
    }

    @Test
    void dlssGpuStartsTheRuntimeAtDlss() throws Exception {
        // With DLSS_ONLY, the defaults come up as DLSS, and the native state has frame generation
        // and ray tracing DISABLED. The renderer stays at the full 1920x1080, and the
        // active-runtime notice is queued.
        deviceReady(TestGame.DLSS_ONLY, 3L);

        assertTrue(NativeBridge.isInitialized());
        assertEquals(UpscalerType.DLSS, VulkanUpscalerClient.getEffectiveUpscalerType());
        NativeBridge.RuntimeState state = NativeBridge.getRuntimeState();
        assertEquals(UpscalerType.DLSS.ordinal(), state.upscalerMode);
        assertEquals(FrameGenEngine.DISABLED.ordinal(), state.frameGenEngine);
        assertEquals(RayTracingMode.DISABLED.ordinal(), state.rayTracingMode);
        assertEquals(1920, mc.gameRenderer.width);
        assertEquals(1080, mc.gameRenderer.height);
        assertTrue(TestGame.pendingNotices().contains("Upscaler runtime active: DLSS / FrameGen DISABLED."));
    }

    @Test
    void gpuWithoutDlssStaysVanillaAndNullDeviceIsRefused() throws Exception {
        // With physical-device handle 0, the default DLSS choice is unsupported. The effective
        // upscaler falls back to DISABLED, and only the fallback notice is queued, not an
        // active-runtime one.
        deviceReady(0L, 3L);
        assertEquals(UpscalerType.DISABLED, VulkanUpscalerClient.getEffectiveUpscalerType());
        assertTrue(TestGame.pendingNotices().contains(
            "DLSS/DLAA selected but unsupported on this GPU/driver. Falling back to vanilla rendering path."));
        assertFalse(TestGame.pendingNotices().stream().anyMatch(text -> text.startsWith("Upscaler runtime active")));

        // A zero device handle is refused even with the RTX physical device: isVulkanActive stays
        // false and the skip notice is queued.
        deviceReady(TestGame.RTX, 0L);
        assertFalse(VulkanUpscalerClient.isVulkanActive);
        assertTrue(TestGame.pendingNotices().contains(
            "Vulkan handles unavailable. Upscaler init skipped and vanilla rendering stays active."));
    }

    /**
     * The config differs from defaults only in upscaler, frame generation engine and multiplier.
     * The results below change with gpu, so the resolver reads support from the runtime
     * initialized here.
     */
    private static EffectiveRuntimeParameters resolve(long gpu, UpscalerType upscaler, FrameGenEngine frameGen, int multiplier) {
        NativeBridge.initStreamline(1L, gpu, 3L);
        ModConfigData config = new ModConfigData();
        config.currentUpscaler = upscaler;
        config.frameGenEngine = frameGen;
        config.frameGenMultiplier = multiplier;
        return config.resolveRuntimeParameters();
    }

    @Test
    void upscalerRules() {
        // NIS resolves to DISABLED with a not-implemented warning, even on RTX.
        EffectiveRuntimeParameters nis = resolve(TestGame.RTX, UpscalerType.NIS, FrameGenEngine.DISABLED, 2);
        assertEquals(UpscalerType.DISABLED.ordinal(), nis.upscalerMode);
        assertTrue(nis.upscalerWarning.startsWith("NIS upscaler path is not implemented"));

        // FSR on RTX is kept but flagged as experimental cross-vendor, with a warning.
        EffectiveRuntimeParameters fsrOnNvidia = resolve(TestGame.RTX, UpscalerType.FSR, FrameGenEngine.DISABLED, 2);
        assertEquals(UpscalerType.FSR.ordinal(), fsrOnNvidia.upscalerMode);
        assertTrue(fsrOnNvidia.runtimeExperimentalAmdCrossVendor);
        assertTrue(fsrOnNvidia.upscalerWarning.startsWith("FSR upscaler auto-enabled EXPERIMENTAL"));

        // FSR on AMD_NOT_READY is kept with no flag and no warning.
        EffectiveRuntimeParameters fsrOnAmd = resolve(AMD_NOT_READY, UpscalerType.FSR, FrameGenEngine.DISABLED, 2);
        assertEquals(UpscalerType.FSR.ordinal(), fsrOnAmd.upscalerMode);
        assertFalse(fsrOnAmd.runtimeExperimentalAmdCrossVendor);
        assertNull(fsrOnAmd.upscalerWarning);
    }

    @Test
    void frameGenerationAndMultiplierRules() {
        // NVIDIA_DLSSG on DLSS_ONLY is dropped as unsupported.
        EffectiveRuntimeParameters dlssgWithoutSupport = resolve(TestGame.DLSS_ONLY, UpscalerType.DLSS, FrameGenEngine.NVIDIA_DLSSG, 3);
        assertEquals(FrameGenEngine.DISABLED.ordinal(), dlssgWithoutSupport.frameGenEngine);
        assertTrue(dlssgWithoutSupport.frameGenWarning.startsWith("DLSS-G selected but unsupported"));

        // Even on RTX, NVIDIA_DLSSG is dropped when the upscaler is FSR, because it requires DLSS
        // or DLAA.
        EffectiveRuntimeParameters dlssgOnFsr = resolve(TestGame.RTX, UpscalerType.FSR, FrameGenEngine.NVIDIA_DLSSG, 3);
        assertEquals(FrameGenEngine.DISABLED.ordinal(), dlssgOnFsr.frameGenEngine);
        assertTrue(dlssgOnFsr.frameGenWarning.startsWith("DLSS-G requires DLSS or DLAA"));

        // On RTX with DLSS, NVIDIA_DLSSG is kept, and multiplier 9 is clamped to 4 without any
        // multiplier warning.
        EffectiveRuntimeParameters dlssg = resolve(TestGame.RTX, UpscalerType.DLSS, FrameGenEngine.NVIDIA_DLSSG, 9);
        assertEquals(FrameGenEngine.NVIDIA_DLSSG.ordinal(), dlssg.frameGenEngine);
        assertEquals(4, dlssg.frameGenMultiplier);
        assertNull(dlssg.multiplierWarning);

        // AMD_FSR3 with DLSS as the upscaler is dropped, because it requires the FSR upscaler.
        EffectiveRuntimeParameters amdOnDlss = resolve(AMD_NOT_READY, UpscalerType.DLSS, FrameGenEngine.AMD_FSR3, 2);
        assertEquals(FrameGenEngine.DISABLED.ordinal(), amdOnDlss.frameGenEngine);
        assertTrue(amdOnDlss.frameGenWarning.startsWith("AMD FSR3 Frame Generation requires FSR upscaler"));

        // AMD_FSR3 with FSR on AMD_NOT_READY is kept but warned as not ready, and the requested 4
        // becomes 2 with a multiplier warning.
        EffectiveRuntimeParameters amdNotReady = resolve(AMD_NOT_READY, UpscalerType.FSR, FrameGenEngine.AMD_FSR3, 4);
        assertEquals(FrameGenEngine.AMD_FSR3.ordinal(), amdNotReady.frameGenEngine);
        assertTrue(amdNotReady.frameGenWarning.startsWith("AMD FSR3 Frame Generation is not ready"));
        assertEquals(2, amdNotReady.frameGenMultiplier);
        assertTrue(amdNotReady.multiplierWarning.startsWith("AMD FSR3 Frame Generation currently runs at 2x"));
    }

    @Test
    void rayTracingAndDenoiserRules() {
        // Under DLSS_ONLY, HYBRID is unsupported and resolves to DISABLED with reflections false.
        // The BALANCED denoiser is disabled too, because it needs hybrid ray tracing.
        NativeBridge.initStreamline(1L, TestGame.DLSS_ONLY, 3L);
        ModConfigData config = new ModConfigData();
        config.rayTracingMode = RayTracingMode.HYBRID;
        config.denoiserPreset = DenoiserPreset.BALANCED;
        EffectiveRuntimeParameters unsupported = config.resolveRuntimeParameters();
        assertEquals(RayTracingMode.DISABLED.ordinal(), unsupported.rayTracingMode);
        assertFalse(unsupported.rayTracedReflections);
        assertTrue(unsupported.rayTracingWarning.startsWith("Hybrid ray tracing selected but unsupported"));
        assertEquals(DenoiserPreset.DISABLED.ordinal(), unsupported.denoiserPreset);
        assertTrue(unsupported.denoiserWarning.startsWith("Denoiser requires Hybrid Ray Tracing"));

        // On RTX, HYBRID with both reflections and shadows off also resolves to DISABLED, with its
        // own warning.
        NativeBridge.initStreamline(1L, TestGame.RTX, 3L);
        config.rayTracedReflections = false;
        config.rayTracedShadows = false;
        EffectiveRuntimeParameters noEffects = config.resolveRuntimeParameters();
        assertEquals(RayTracingMode.DISABLED.ordinal(), noEffects.rayTracingMode);
        assertTrue(noEffects.rayTracingWarning.startsWith("Hybrid ray tracing selected with both reflections and shadows disabled"));

        // With shadows back on, the mode stays HYBRID and keeps BALANCED, and a max distance of
        // 1000 resolves to 512.
        config.rayTracedShadows = true;
        config.rayTracingMaxDistance = 1000;
        EffectiveRuntimeParameters hybrid = config.resolveRuntimeParameters();
        assertEquals(RayTracingMode.HYBRID.ordinal(), hybrid.rayTracingMode);
        assertEquals(DenoiserPreset.BALANCED.ordinal(), hybrid.denoiserPreset);
        assertEquals(512, hybrid.rayTracingMaxDistance);

        // Re-initializing with bit 7 of RTX cleared makes the resolver disable the same BALANCED
        // preset as unsupported.
        NativeBridge.initStreamline(1L, TestGame.RTX & ~(1L << 7), 3L);
        EffectiveRuntimeParameters noDenoiser = config.resolveRuntimeParameters();
        assertEquals(DenoiserPreset.DISABLED.ordinal(), noDenoiser.denoiserPreset);
        assertTrue(noDenoiser.denoiserWarning.startsWith("Selected denoiser preset is unsupported"));
    }

    @Test
    void runtimeFollowsTheNativeStateAndNewSettingsReannounceAFallback() throws Exception {
        // setParameters writes DLAA and NVIDIA_DLSSG straight into the native state, bypassing the
        // config.
        deviceReady(TestGame.RTX, 3L);
        NativeBridge.setParameters(UpscalerType.DLAA.ordinal(), 3, 0.5f, FrameGenEngine.NVIDIA_DLSSG.ordinal(), 0, 2, false);

        // Syncing with false leaves the effective upscaler at DLSS. Syncing with true takes DLAA
        // and NVIDIA_DLSSG from the native state.
        VulkanUpscalerClient.syncRuntimeParametersWithNativeState(false);
        assertEquals(UpscalerType.DLSS, VulkanUpscalerClient.getEffectiveUpscalerType());
        VulkanUpscalerClient.syncRuntimeParametersWithNativeState(true);
        assertEquals(UpscalerType.DLAA, VulkanUpscalerClient.getEffectiveUpscalerType());
        assertEquals(FrameGenEngine.NVIDIA_DLSSG.ordinal(), VulkanUpscalerClient.getRuntimeParameters().frameGenEngine);

        // A forced fallback sets both the effective and the native upscaler to DISABLED; repeating
        // it queues the message only once.
        VulkanUpscalerClient.forceRuntimeFallbackToVanilla("Native fault: vanilla rendering.");
        assertEquals(UpscalerType.DISABLED, VulkanUpscalerClient.getEffectiveUpscalerType());
        assertEquals(UpscalerType.DISABLED.ordinal(), NativeBridge.getRuntimeState().upscalerMode);
        VulkanUpscalerClient.forceRuntimeFallbackToVanilla("Native fault: vanilla rendering.");
        assertEquals(1, TestGame.pendingNotices().stream().filter("Native fault: vanilla rendering."::equals).count());

        // New settings lift the fallback: DLSS is back, and the next forced fallback queues the
        // same message a second time.
        VulkanUpscalerClient.CONFIG.saveAndApply();
        assertEquals(UpscalerType.DLSS, VulkanUpscalerClient.getEffectiveUpscalerType());
        VulkanUpscalerClient.forceRuntimeFallbackToVanilla("Native fault: vanilla rendering.");
        assertEquals(2, TestGame.pendingNotices().stream().filter("Native fault: vanilla rendering."::equals).count());
    }
}
