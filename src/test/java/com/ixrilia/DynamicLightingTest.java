/*
 * Tests the dynamic light end to end, from a held or placed light source to the drawn result. Each
 * test starts from default settings with ray tracing mode HYBRID and a device reported ready with
 * the RTX physical-device handle. It then advances RtTorchLightingController by ticks and reads
 * block light and the lightmap tint through the same calls the two rendering mixins make. The
 * checks cover light reaching the floor, occlusion by solid blocks, the colour of held and placed
 * sources, and the reset when ray tracing is switched off.
 */
package com.ixrilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrilia.core.VulkanUpscalerClient;
import com.ixrilia.gui.ModConfigData.RayTracingMode;
import com.ixrilia.render.RtTorchLightingController;
import com.ixrilia.vulkan.VulkanHandleExtractor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DynamicLightingTest {
    private Minecraft mc;
    private Level level;

    /**
     * The order matters here. Config is reset before HYBRID is set, and handles are captured
     * before onVulkanReady, so the ready call sees both the HYBRID setting and the captured
     * device.
     */
    @BeforeEach
    void hybridRayTracing() throws Exception {
        TestGame.loadNatives();
        TestGame.resetConfig();
        VulkanUpscalerClient.CONFIG.rayTracingMode = RayTracingMode.HYBRID;
        VulkanHandleExtractor.capture(1L, TestGame.RTX, 3L);
        VulkanUpscalerClient.onVulkanReady(4L, 0, 5L, 1);
        mc = TestGame.client();
        level = mc.player.level();
    }

    /**
     * Each call is one controller update; the tests run 1 to 20 of them before they expect the
     * light or tint to have changed.
     */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            RtTorchLightingController.tick();
        }
    }

    /** Block light of pos as the game draws it, through the light mixin. */
    private int blockLight(int x, int y, int z) {
        // The block-light part of the packed value is 0 only when neither the world nor the
        // dynamic light reaches the position.
        BlockPos pos = new BlockPos(x, y, z);
        return LightCoordsUtil.block(RtTorchLightingController.applyDynamicLight(level, pos, LevelRenderer.getLightCoords(level, pos)));
    }

    /** Block light tint of the lightmap as the game extracts it, through the lightmap mixin. */
    private LightmapRenderState lightmap() {
        LightmapRenderState state = new LightmapRenderState();
        // Partial tick 1.0 is used, then the tint call, which is the same order the TAIL injection
        // produces.
        new LightmapRenderStateExtractor().extract(state, 1.0F);
        RtTorchLightingController.applyDynamicLightTint(state);
        return state;
    }

    @Test
    void heldTorchLightsTheFloorAroundThePlayer() {
        mc.player.mainHandItem = new ItemStack(Items.TORCH);
        // The player stands at (0.5, 1.0, 0.5), on floor block (0,0,0). Before any tick the
        // controller adds nothing, so that block reads the dark floor's 0.
        assertEquals(0, blockLight(0, 0, 0));

        ticks(3);

        assertTrue(RtTorchLightingController.isTorchLightingActive());
        // After three ticks the block under the player must exceed 5, and its neighbour one block
        // away must be lit at all. A non-empty dirtyRanges shows the controller marked ranges for
        // re-extraction.
        assertTrue(blockLight(0, 0, 0) > 5);
        assertTrue(blockLight(1, 0, 0) > 0);
        assertFalse(mc.levelExtractor.dirtyRanges.isEmpty());
    }

    @Test
    void solidWallOccludesTheHeldLight() {
        mc.player.mainHandItem = new ItemStack(Items.TORCH);
        // The stone at (0,1,3) is three blocks along z from the player and is lit before anything
        // blocks it.
        level.setBlock(new BlockPos(0, 1, 3), Blocks.STONE.defaultBlockState());
        ticks(3);
        assertTrue(blockLight(0, 1, 3) > 0);

        // Stone at y 1 and y 2 in the row between them cuts the light with no tick in between, so
        // occlusion is applied when the light is read.
        level.setBlock(new BlockPos(0, 1, 2), Blocks.STONE.defaultBlockState());
        level.setBlock(new BlockPos(0, 2, 2), Blocks.STONE.defaultBlockState());
        assertEquals(0, blockLight(0, 1, 3));
    }

    @Test
    void heldAndWorldSourcesTintTheLightmapInTheirColour() {
        mc.player.mainHandItem = new ItemStack(Items.TORCH);
        ticks(20);
        LightmapRenderState torch = lightmap();
        // For the torch, the red component x exceeds the blue z, blockFactor rises above 1, and
        // needsUpdate is set.
        assertTrue(torch.blockLightTint.x() > torch.blockLightTint.z());
        assertTrue(torch.blockFactor > 1.0F);
        assertTrue(torch.needsUpdate);

        // Twenty ticks after switching to a held SOUL_LANTERN, the tint has turned blue over red.
        mc.player.mainHandItem = new ItemStack(Items.SOUL_LANTERN);
        ticks(20);
        LightmapRenderState heldSoul = lightmap();
        assertTrue(heldSoul.blockLightTint.z() > heldSoul.blockLightTint.x());

        // With the hand empty, a SOUL_LANTERN block two blocks away still tints blue and adds a
        // blue ambient component, so placed sources feed the same tint.
        mc.player.mainHandItem = ItemStack.EMPTY;
        level.setBlock(new BlockPos(2, 1, 0), Blocks.SOUL_LANTERN.defaultBlockState());
        ticks(20);
        LightmapRenderState worldSoul = lightmap();
        assertTrue(worldSoul.blockLightTint.z() > worldSoul.blockLightTint.x());
        assertTrue(worldSoul.ambientColor.z() > 0.0F);
    }

    @Test
    void rayTracingOffResetsTheLighting() {
        mc.player.mainHandItem = new ItemStack(Items.TORCH);
        ticks(5);
        // This counts the ranges already marked, so the DISABLED step can be checked for exactly
        // one more.
        int dirtyBefore = mc.levelExtractor.dirtyRanges.size();

        // Setting DISABLED and applying, followed by a single tick, must switch the lighting off.
        // The floor must read 0 again and exactly one more dirty range must be marked.
        VulkanUpscalerClient.CONFIG.rayTracingMode = RayTracingMode.DISABLED;
        VulkanUpscalerClient.CONFIG.saveAndApply();
        ticks(1);

        assertFalse(RtTorchLightingController.isTorchLightingActive());
        assertEquals(0, blockLight(0, 0, 0));
        assertEquals(dirtyBefore + 1, mc.levelExtractor.dirtyRanges.size());
        // The vanilla lightmap keeps a blue tint component of 0.7 and leaves needsUpdate false.
        LightmapRenderState vanilla = lightmap();
        assertEquals(0.7F, vanilla.blockLightTint.z());
        assertFalse(vanilla.needsUpdate);
    }
}
