/*
 * Runs the client side of the mod the way the game would. The client entrypoints are initialized
 * once for the class, and each test resets the config, builds a fresh client and reports the
 * device ready with the RTX handle. The tests then fire Fabric events, the Mod Menu screen, the
 * config file on disk, the notice queue and the HUD. They check what is saved and what reaches the
 * native runtime, chat, overlay or screen.
 */
package com.ixrilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrilia.bridge.DependencyManager;
import com.ixrilia.bridge.NativeBridge;
import com.ixrilia.core.RuntimeStatusNotifier;
import com.ixrilia.core.VulkanUpscalerClient;
import com.ixrilia.gui.ModConfigData;
import com.ixrilia.gui.ModConfigData.FrameGenEngine;
import com.ixrilia.gui.ModConfigData.QualityPreset;
import com.ixrilia.gui.ModConfigData.UpscalerType;
import com.ixrilia.vulkan.VulkanHandleExtractor;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.gui.YACLScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StartAndConfigTest {
    /**
     * This is the file that ModConfigData.load reads and writes; the tests delete and overwrite
     * it.
     */
    private static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("vulkan_upscaler.json");

    private Minecraft mc;

    @BeforeAll
    static void startTheClient() throws Exception {
        TestGame.loadNatives();
        for (ClientModInitializer client : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            client.onInitializeClient();
        }
    }

    @BeforeEach
    void client() throws Exception {
        TestGame.resetConfig();
        mc = TestGame.client();
        VulkanHandleExtractor.capture(1L, TestGame.RTX, 3L);
        VulkanUpscalerClient.onVulkanReady(4L, 0, 5L, 1);
    }

    @Test
    void clientTicksDeliverTheStartNoticesToChat() {
        assertTrue(DependencyManager.isNativeAvailable);
        // A single end-of-tick moves the queued start notice into chat with the [VulkanUpscaler]
        // prefix. resetConfig reset the session before onVulkanReady, so this is the only notice.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        assertEquals(List.of("[VulkanUpscaler] Upscaler runtime active: DLSS / FrameGen DISABLED."), mc.player.chat);
    }

    @Test
    void modMenuScreenSavesTheConfigAndAppliesIt() throws Exception {
        // The first modmenu entrypoint builds a YACL screen with four categories. Option 1 of
        // category 0 is the upscaler choice.
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        YACLScreen screen = (YACLScreen) modMenu.getModConfigScreenFactory().create(null);
        assertEquals(4, screen.config.categories().size());
        @SuppressWarnings("unchecked")
        Option<UpscalerType> upscaler = (Option<UpscalerType>) screen.config.categories().get(0).options().get(1);
        upscaler.requestSet(UpscalerType.DLAA);
        // Width is zeroed, so a width of 1920 after saving shows that applying the settings
        // resized the renderer to the 1920x1080 window.
        mc.gameRenderer.width = 0;

        // Saving writes DLAA into the JSON file and also pushes it to the native upscalerMode.
        screen.finishOrSave();

        assertTrue(Files.readString(CONFIG_FILE).contains("\"currentUpscaler\": \"DLAA\""));
        assertEquals(UpscalerType.DLAA.ordinal(), NativeBridge.getRuntimeState().upscalerMode);
        assertEquals(1920, mc.gameRenderer.width);
    }

    @Test
    void configFileDefaultsMigrationClampsAndInvalidJson() throws Exception {
        // With no file present, load returns defaults and writes them out, including qualityPreset
        // QUALITY.
        Files.deleteIfExists(CONFIG_FILE);
        assertEquals(UpscalerType.DLSS, ModConfigData.load().currentUpscaler);
        assertTrue(Files.readString(CONFIG_FILE).contains("\"qualityPreset\": \"QUALITY\""));

        // A dlssQuality key is read into qualityPreset. frameGenMultiplier 9 is clamped to 4, and
        // rayTracingMaxDistance 4 is raised to 16.
        Files.writeString(CONFIG_FILE, "{\"dlssQuality\": \"PERFORMANCE\", \"frameGenMultiplier\": 9, \"rayTracingMaxDistance\": 4}");
        ModConfigData migrated = ModConfigData.load();
        assertEquals(QualityPreset.PERFORMANCE, migrated.qualityPreset);
        assertEquals(4, migrated.frameGenMultiplier);
        assertEquals(16, migrated.rayTracingMaxDistance);

        // Truncated JSON falls back to defaults, so the FSR in the broken file is ignored, and the
        // reset notice is queued.
        Files.writeString(CONFIG_FILE, "{\"currentUpscaler\": \"FSR\", ");
        assertEquals(UpscalerType.DLSS, ModConfigData.load().currentUpscaler);
        assertTrue(TestGame.pendingNotices().contains("Configuration file is invalid and was reset to safe defaults for this session."));
    }

    @Test
    void noticesOncePerKeyToChatElseOverlayElseKeptAndSpaced() throws Exception {
        // A notice is queued only the first time its key is seen, so the repeat under key-a is
        // dropped.
        RuntimeStatusNotifier.resetSession();
        RuntimeStatusNotifier.warnOnce("key-a", "First.");
        RuntimeStatusNotifier.warnOnce("key-a", "First again.");
        RuntimeStatusNotifier.errorOnce("key-b", "Second.");
        assertEquals(List.of("First.", "Second."), TestGame.pendingNotices());

        // With neither a player nor a gui, nothing is shown and both notices stay queued. The
        // order becomes Second then First, so the undelivered head went back to the tail.
        mc.player = null;
        mc.gui = null;
        RuntimeStatusNotifier.tickDisplay();
        assertEquals(List.of("Second.", "First."), TestGame.pendingNotices());

        // With a gui but no player, the head notice, now Second, goes to the overlay message with
        // the prefix.
        mc = TestGame.client();
        mc.player = null;
        RuntimeStatusNotifier.tickDisplay();
        assertEquals("[VulkanUpscaler] Second.", mc.gui.overlayMessage);

        // Straight after the overlay delivery, this tick shows nothing in chat even though a
        // player is present, and First stays queued.
        mc = TestGame.client();
        RuntimeStatusNotifier.tickDisplay();
        assertTrue(mc.player.chat.isEmpty());
        assertEquals(List.of("First."), TestGame.pendingNotices());
    }

    @Test
    void clientStopShutsTheRuntimeDown() throws Exception {
        // CLIENT_STOPPING shuts the runtime down, clears isVulkanActive and reports the effective
        // upscaler as DISABLED, without queuing any notice.
        assertTrue(NativeBridge.isInitialized());

        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);

        assertFalse(NativeBridge.isInitialized());
        assertFalse(VulkanUpscalerClient.isVulkanActive);
        assertEquals(UpscalerType.DISABLED, VulkanUpscalerClient.getEffectiveUpscalerType());
        assertTrue(TestGame.pendingNotices().isEmpty());
    }

    @Test
    void performanceOverlayShowsOnlyWhileOn() {
        // With showPerfOverlay off, the HUD element draws no lines, even at 60 fps.
        mc.fps = 60;
        GuiGraphics hidden = new GuiGraphics();
        HudElementRegistry.render(hidden, DeltaTracker.ZERO);
        assertTrue(hidden.lines.isEmpty());

        // With the overlay on and NVIDIA_DLSSG applied, a single evaluation makes the HUD report
        // 60 real plus 60 generated frames as 120, along with the render size and the chosen
        // modes.
        VulkanUpscalerClient.CONFIG.showPerfOverlay = true;
        VulkanUpscalerClient.CONFIG.frameGenEngine = FrameGenEngine.NVIDIA_DLSSG;
        VulkanUpscalerClient.CONFIG.saveAndApply();
        NativeBridge.evaluateUpscaler(1, 2, 3, 4, 5, 1280, 720, 1920, 1080, 0f, 0f);
        GuiGraphics shown = new GuiGraphics();
        HudElementRegistry.render(shown, DeltaTracker.ZERO);
        assertEquals(List.of(
            "FPS: 120 (60 real + 60 generated)",
            "Render: 1281x720 -> 1920x1080",
            "Upscaler: DLSS QUALITY / FrameGen NVIDIA_DLSSG"), shown.lines);

        // Changing only the preset, without saveAndApply, changes the next render:
        // ULTRA_PERFORMANCE gives 639x360 for the same 1920x1080 output, where QUALITY gave
        // 1281x720.
        VulkanUpscalerClient.CONFIG.qualityPreset = QualityPreset.ULTRA_PERFORMANCE;
        GuiGraphics ultraPerformance = new GuiGraphics();
        HudElementRegistry.render(ultraPerformance, DeltaTracker.ZERO);
        assertEquals("Render: 639x360 -> 1920x1080", ultraPerformance.lines.get(1));
    }
}
