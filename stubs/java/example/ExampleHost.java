// Example host, not part of the mod: plays Fabric's and Minecraft's part for one development start.
// Arguments: --gpu=rtx|amd|none (the GPU's features, RTX-like by default), then options as a user
// would set them on the config screen, e.g. "Upscaler Type=FSR" "Ray Tracing Mode=HYBRID".
package example;

import com.ixrilia.core.VulkanUpscalerClient;
import com.ixrilia.render.RtTorchLightingController;
import com.ixrilia.vulkan.VulkanHandleExtractor;
import com.mojang.blaze3d.platform.Window;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.gui.YACLScreen;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class ExampleHost {
    /** Physical-device handles of the native stand-in: bit N = feature N (DLSS, FSR, DLSS-G, Reflex, AMD FG, AMD FFX, RT, denoiser, RT ready). */
    private static final Map<String, Long> GPUS = Map.of("rtx", 0x1CFL, "amd", 0x1F2L, "none", 0L);

    public static void main(String[] args) throws Exception {
        // A development launch: game directory run/ under the project, natives from the development build
        System.setProperty("fabric.gameDir", "run");
        System.setProperty("fabric.development", "true");
        long gpu = GPUS.get("rtx");
        List<String> options = new ArrayList<>();
        // Every argument that is not --gpu= is an option setting; a later --gpu= replaces an
        // earlier one.
        for (String arg : args) {
            if (arg.startsWith("--gpu=")) {
                gpu = GPUS.get(arg.substring("--gpu=".length()));
            } else {
                options.add(arg);
            }
        }

        // A dark stone floor, a stone wall at z=2 with a stone block behind it, a soul lantern; the player holds a torch
        Level level = new Level(0);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
            }
        }
        for (int x = -2; x <= 2; x++) {
            level.setBlock(new BlockPos(x, 1, 2), Blocks.STONE.defaultBlockState());
            level.setBlock(new BlockPos(x, 2, 2), Blocks.STONE.defaultBlockState());
        }
        level.setBlock(new BlockPos(0, 1, 4), Blocks.STONE.defaultBlockState());
        level.setBlock(new BlockPos(-4, 1, -2), Blocks.SOUL_LANTERN.defaultBlockState());
        Minecraft mc = new Minecraft(new Window(1920, 1080));
        mc.fps = 60;
        mc.player = new LocalPlayer(level, 0.5D, 1.0D, 0.5D);
        mc.player.mainHandItem = new ItemStack(Items.TORCH);

        // Fabric runs client entrypoints itself at startup; here main creates them from
        // fabric.mod.json and runs each once.
        for (ClientModInitializer client : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            client.onInitializeClient();
        }

        // What the VulkanDevice mixin does once the game's device exists
        VulkanHandleExtractor.capture(0x1000L, gpu, 0x3000L);
        VulkanUpscalerClient.onVulkanReady(0x4000L, 0, 0x5000L, 1);
        play(mc, level);

        YACLScreen screen = (YACLScreen) FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)
            .get(0).getModConfigScreenFactory().create(null);
        for (String setting : options) {
            // The limit of 2 keeps any further '=' in the value; an argument with no '=' gives one
            // element, so the index 1 read below throws ArrayIndexOutOfBoundsException.
            String[] nameValue = setting.split("=", 2);
            set(screen, nameValue[0].trim(), nameValue[1].trim());
        }
        System.out.println("== Config screen: saved " + options);
        // The second play() runs after the values are applied, so its output can be compared with
        // the first run's.
        screen.finishOrSave();
        play(mc, level);

        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
        System.out.println("== " + FabricLoader.getInstance().getConfigDir().resolve("vulkan_upscaler.json"));
        System.out.println(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("vulkan_upscaler.json")));
    }

    /** Seven seconds of client ticks at 20 a second, then what the player sees. */
    private static void play(Minecraft mc, Level level) throws InterruptedException {
        for (int tick = 0; tick < 140; tick++) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
            Thread.sleep(50L);
        }
        for (BlockPos pos : List.of(new BlockPos(0, 0, 0), new BlockPos(1, 0, 0), new BlockPos(0, 1, 4), new BlockPos(-4, 0, -2))) {
            int vanilla = LevelRenderer.getLightCoords(level, pos);
            int lit = RtTorchLightingController.applyDynamicLight(level, pos, vanilla);
            System.out.printf("[Light] block (%d,%d,%d): block light %d -> %d%n",
                pos.getX(), pos.getY(), pos.getZ(), LightCoordsUtil.block(vanilla), LightCoordsUtil.block(lit));
        }
        LightmapRenderState lightmap = new LightmapRenderState();
        new LightmapRenderStateExtractor().extract(lightmap, 1.0F);
        RtTorchLightingController.applyDynamicLightTint(lightmap);
        System.out.printf("[Lightmap] block light tint (%.2f, %.2f, %.2f), dirty section ranges so far: %d%n",
            lightmap.blockLightTint.x(), lightmap.blockLightTint.y(), lightmap.blockLightTint.z(), mc.levelExtractor.dirtyRanges.size());
        GuiGraphics graphics = new GuiGraphics();
        HudElementRegistry.render(graphics, DeltaTracker.ZERO);
        graphics.lines.forEach(line -> System.out.println("[HUD] " + line));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void set(YACLScreen screen, String name, String value) {
        for (ConfigCategory category : screen.config.categories()) {
            for (Option option : category.options()) {
                if (option.name().getString().equals(name)) {
                    Object current = option.pendingValue();
                    // The option's current value picks the parse: an enum takes a constant name
                    // such as FSR, a Boolean is true only for "true" in any case, then Integer,
                    // and anything else is parsed as Float.
                    option.requestSet(current instanceof Enum<?> e ? Enum.valueOf(e.getDeclaringClass(), value)
                        : current instanceof Boolean ? Boolean.valueOf(value)
                        : current instanceof Integer ? Integer.valueOf(value) : (Object) Float.valueOf(value));
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No option named " + name);
    }
}
