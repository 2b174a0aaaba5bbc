/*
 * Shared fixtures for the tests, all working on static state that every test class shares.
 * loadNatives copies the build output and loads it once while the native flag stays set.
 * resetConfig puts VulkanUpscalerClient.CONFIG back to defaults and resets the notice session.
 * pendingNotices reads the notifier's queue by reflection.
 */
package com.ixrilia;

import com.ixrilia.bridge.DependencyManager;
import com.ixrilia.core.RuntimeStatusNotifier;
import com.ixrilia.core.VulkanUpscalerClient;
import com.ixrilia.gui.ModConfigData;
import com.ixrilia.platform.NativePlatform;
import com.mojang.blaze3d.platform.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** Test helper: a development game directory, a client standing on a dark stone floor, the queued notices. */
public final class TestGame {
    /** Physical-device handle of an RTX-like GPU for the native stand-in: DLSS, FSR, DLSS-G, Reflex, RT, denoiser, RT ready. */
    public static final long RTX = 0x1CFL;
    /**
     * This physical-device handle is used where only DLSS should be supported; VulkanReadyTest
     * shows frame generation and hybrid ray tracing resolve as unsupported with it.
     */
    public static final long DLSS_ONLY = 0x1L;

    private TestGame() {
    }

    /** Loads the native runtime as a development start does, from a copy of the build output beside the game directory. */
    public static void loadNatives() throws Exception {
        // Returns early once the native flag is set, so calls from each @BeforeEach do not reload.
        // NativeRuntimeTest clears the flag to force a load.
        if (DependencyManager.isNativeAvailable) {
            return;
        }
        NativePlatform platform = NativePlatform.detectCurrent();
        // The libraries are copied, in libraryFileNames order and replacing older copies, from the
        // relative build path under the working directory. They go to the same relative path under
        // the parent of fabric.gameDir, where localDevBuildRelativePath places a development
        // build.
        Path devBuild = Path.of(System.getProperty("fabric.gameDir")).getParent().resolve(platform.localDevBuildRelativePath());
        Files.createDirectories(devBuild);
        for (String library : platform.libraryFileNames()) {
            Files.copy(Path.of(platform.localDevBuildRelativePath(), library), devBuild.resolve(library), StandardCopyOption.REPLACE_EXISTING);
        }
        DependencyManager.checkAndLoad();
    }

    public static void resetConfig() throws Exception {
        // Every public instance field of a fresh ModConfigData is copied into the shared CONFIG
        // object in place, so any code holding CONFIG sees the defaults.
        ModConfigData defaults = new ModConfigData();
        for (Field field : ModConfigData.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.set(VulkanUpscalerClient.CONFIG, field.get(defaults));
            }
        }
        RuntimeStatusNotifier.resetSession();
    }

    public static Minecraft client() {
        // Builds a 13 by 13 stone floor at y 0, from -6 to 6 on both axes. The player stands at
        // (0.5, 1.0, 0.5), on floor block (0,0,0), in a 1920x1080 window.
        Level level = new Level(0);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
            }
        }
        Minecraft mc = new Minecraft(new Window(1920, 1080));
        mc.player = new LocalPlayer(level, 0.5D, 1.0D, 0.5D);
        return mc;
    }

    public static List<String> pendingNotices() throws Exception {
        // Reads the private PENDING queue, and each entry's text field, in queue order.
        Field pending = RuntimeStatusNotifier.class.getDeclaredField("PENDING");
        pending.setAccessible(true);
        // The lambda cannot throw checked exceptions, so reflection failures are rethrown
        // unchecked and fail the calling test.
        return ((Queue<?>) pending.get(null)).stream().map(message -> {
            try {
                Field text = message.getClass().getDeclaredField("text");
                text.setAccessible(true);
                return (String) text.get(message);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }).toList();
    }
}
