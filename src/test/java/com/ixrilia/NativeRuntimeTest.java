/*
 * Tests how DependencyManager finds and loads the native runtime and how NativeBridge behaves with
 * and without it. Each test starts with a reset notifier session and isNativeAvailable false.
 * Afterwards the fabric.gameDir and fabric.development properties are restored, because some tests
 * point the game directory at a temporary folder or switch to a production start. Platform
 * detection is checked by overriding os.name and os.arch.
 */
package com.ixrilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrilia.bridge.DependencyManager;
import com.ixrilia.bridge.NativeBridge;
import com.ixrilia.core.RuntimeStatusNotifier;
import com.ixrilia.platform.NativePlatform;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativeRuntimeTest {
    private static final String GAME_DIR = System.getProperty("fabric.gameDir");

    @TempDir
    Path elsewhere;

    @BeforeEach
    void freshStart() {
        RuntimeStatusNotifier.resetSession();
        // Clearing the flag makes TestGame.loadNatives do a full load instead of returning early.
        DependencyManager.isNativeAvailable = false;
    }

    @AfterEach
    void backToTheTestGame() {
        System.setProperty("fabric.gameDir", GAME_DIR);
        // Set back to true whatever the test chose, because TestGame.loadNatives loads natives as
        // a development start.
        System.setProperty("fabric.development", "true");
    }

    @Test
    void developmentStartLoadsTheBuiltRuntimeThatAnswersWithTheGpuFeatures() throws Exception {
        TestGame.loadNatives();

        assertTrue(DependencyManager.isNativeAvailable);
        assertTrue(TestGame.pendingNotices().contains("Native runtime ready (source: dev-local)."));
        // initStreamline takes the instance, physical-device and device handles. The feature
        // queries after it answer for the physical-device value passed here.
        assertTrue(NativeBridge.initStreamline(1L, 0b101000001L, 3L));
        assertTrue(NativeBridge.isDlssSupported());
        assertFalse(NativeBridge.isFsrSupported());
        assertTrue(NativeBridge.isRayTracingSupported());
        assertTrue(NativeBridge.isRayTracingReady());
        // After shutdown, isInitialized must be false, so any later test has to initialize again
        // itself.
        NativeBridge.shutdown();
        assertFalse(NativeBridge.isInitialized());
    }

    @Test
    void productionStartOnLinuxFindsNoPackageToDownload() throws Exception {
        // The temporary folder holds no build output next to the run directory, and
        // fabric.development false sends checkAndLoad down the production route. The expected
        // notice names the folder of whichever platform runs the test.
        System.setProperty("fabric.gameDir", elsewhere.resolve("run").toString());
        System.setProperty("fabric.development", "false");

        DependencyManager.checkAndLoad();

        assertFalse(DependencyManager.isNativeAvailable);
        String folder = NativePlatform.detectCurrent().resourceFolder();
        assertTrue(TestGame.pendingNotices().contains(
            "No downloadable runtime package configured for " + folder + ". Upscaler features are disabled."));
    }

    @Test
    void developmentStartWithoutBuildOutputReportsTheMissingRuntime() throws Exception {
        // This is the same empty directory, but still a development start, so the missing build
        // output is what gets reported.
        System.setProperty("fabric.gameDir", elsewhere.resolve("run").toString());

        DependencyManager.checkAndLoad();

        assertFalse(DependencyManager.isNativeAvailable);
        assertTrue(TestGame.pendingNotices().contains(
            "Native DLLs missing in dev build output. Run compileNative to restore upscaler runtime."));
    }

    @Test
    void detectsThePlatformFromOsNameAndArchitecture() {
        // The real values are saved for the finally block, because detectCurrent reads these
        // properties on every call.
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");
        // Each key is name/arch, split on the slash. For example, Windows 11 lower-cases to a name
        // starting with windows, and amd64 counts as x86_64. The last two cases match no branch
        // and fall through to UNKNOWN.
        Map<String, NativePlatform> cases = Map.of(
            "Windows 11/amd64", NativePlatform.WINDOWS_X86_64,
            "Linux/x86_64", NativePlatform.LINUX_X86_64,
            "Linux/aarch64", NativePlatform.LINUX_AARCH64,
            "Windows 11/aarch64", NativePlatform.UNKNOWN,
            "Mac OS X/aarch64", NativePlatform.UNKNOWN);
        try {
            cases.forEach((system, expected) -> {
                System.setProperty("os.name", system.split("/")[0]);
                System.setProperty("os.arch", system.split("/")[1]);
                assertEquals(expected, NativePlatform.detectCurrent(), system);
            });
        } finally {
            System.setProperty("os.name", osName);
            System.setProperty("os.arch", osArch);
        }
        assertTrue(NativePlatform.WINDOWS_X86_64.productionSupported());
        assertFalse(NativePlatform.LINUX_AARCH64.productionSupported());
        assertFalse(NativePlatform.UNKNOWN.isKnown());
    }

    @Test
    void bridgeCallsReachTheRuntimeAndFallBackWithoutIt() throws Exception {
        // Initialization with the RTX handle and parameters comes first; the fourth setParameters
        // argument, 1, is the frameGenEngine read back later.
        TestGame.loadNatives();
        NativeBridge.initStreamline(1L, TestGame.RTX, 3L);
        NativeBridge.setParameters(1, 3, 0.5f, 1, 0, 3, false);
        NativeBridge.setMatrices(new float[16], new float[16]);

        // A single evaluation at 1280x720 to 1920x1080 yields counters of 1 real and 2 generated
        // frames, 3 displayed in total.
        assertTrue(NativeBridge.evaluateUpscaler(1, 2, 3, 4, 5, 1280, 720, 1920, 1080, 0f, 0f));
        NativeBridge.PerfCounters counters = NativeBridge.getPerfCounters();
        assertEquals(1, counters.realFrames);
        assertEquals(2, counters.generatedFrames);
        assertEquals(3, counters.totalDisplayedFrames);
        NativeBridge.resetPerfCounters();
        assertEquals(0, NativeBridge.getPerfCounters().totalDisplayedFrames);
        // For these arguments createSwapchainInterop answers Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, NativeBridge.createSwapchainInterop(3, 0, 0, 0));
        assertEquals(1, NativeBridge.getRuntimeState().frameGenEngine);

        // With the flag false, the bridge falls back without the runtime. evaluateUpscaler returns
        // false, the state reports engine 0, and queuePresentInterop returns Integer.MIN_VALUE.
        DependencyManager.isNativeAvailable = false;
        assertFalse(NativeBridge.evaluateUpscaler(1, 2, 3, 4, 5, 1280, 720, 1920, 1080, 0f, 0f));
        assertEquals(0, NativeBridge.getRuntimeState().frameGenEngine);
        assertEquals(Integer.MIN_VALUE, NativeBridge.queuePresentInterop(1, 0));
        // The flag is restored before shutdown, so the runtime counts as loaded again for shutdown
        // and later tests.
        DependencyManager.isNativeAvailable = true;
        NativeBridge.shutdown();
    }
}
