/*
 * Each client tick, while hybrid ray tracing is active, builds a ranked list of dynamic light
 * sources: the brightest light item in either hand, plus up to six emissive blocks near the player
 * that have a clear line to the eye. From that list it keeps a smoothed intensity, tint level and
 * color. The renderer then calls applyDynamicLight per block to raise the packed block-light value
 * with sources that reach the block without occlusion, and applyDynamicLightTint to pull the
 * lightmap toward the smoothed color. All state is static and shared, so tick must run before the
 * other entry points for them to see the current sources. Chunk sections around the held-light
 * position are marked dirty while lighting is active, and the last marked range is dirtied again
 * when it stops.
 */
package com.ixrilia.render;

import com.ixrilia.core.VulkanUpscalerClient;
import com.ixrilia.gui.ModConfigData;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Holds only static state, so there is one lighting state per client; the private constructor
 * prevents instances.
 */
public final class RtTorchLightingController {

    /**
     * Fraction of the remaining gap closed per tick by exponential smoothing. Rising from 0 toward
     * 1 gives 0.24 after one tick and 0.4224 after two.
     */
    private static final float LIGHT_SMOOTHING = 0.24F;
    private static final float COLOR_SMOOTHING = 0.30F;
    /**
     * Smoothed intensity below this counts as off even when a rounded level is still non-zero.
     */
    private static final float MIN_ACTIVE_INTENSITY = 0.04F;

    /**
     * Exponent on (1 - distance/range) in computeEffectiveLightAtDistance. The held value is
     * larger, so held light fades faster over its range than world light.
     */
    private static final float HELD_LIGHT_FALLOFF_EXPONENT = 2.35F;
    private static final float WORLD_LIGHT_FALLOFF_EXPONENT = 1.75F;
    private static final int MIN_HELD_LIGHT_LEVEL_TO_INJECT = 2;
    /**
     * Range is base + level * perLevel. A held level 14 item reaches 0.95 + 14 * 0.45 = 7.25
     * blocks, and a world level 15 block reaches 1.3 + 15 * 0.70 = 11.8 blocks.
     */
    private static final float HELD_RANGE_BASE = 0.95F;
    private static final float HELD_RANGE_PER_LEVEL = 0.45F;
    private static final float WORLD_RANGE_BASE = 1.3F;
    private static final float WORLD_RANGE_PER_LEVEL = 0.70F;
    /**
     * Base of the dominance factor in sampleTintFromActiveSources before the level and distance
     * boosts and the clamp to 0.56..0.96.
     */
    private static final float DOMINANT_SOURCE_COLOR_BIAS = 0.52F;
    private static final float HELD_SOURCE_CONTRIBUTION_SCALE = 1.0F;
    /**
     * Multiplies a world source's level at the target before blending. A level 10 arrival becomes
     * round(7.2) = 7.
     */
    private static final float WORLD_SOURCE_CONTRIBUTION_SCALE = 0.72F;

    /**
     * Capacity of activeSources. One held source plus at most six cached world sources always
     * fits.
     */
    private static final int MAX_DYNAMIC_LIGHT_SOURCES = 8;
    private static final int MAX_CACHED_WORLD_LIGHT_SOURCES = 6;
    /**
     * Upper bound on cells visited by isRayBlocked. With 2.30 steps per block, rays longer than
     * about 22.6 blocks run out of steps and count as unblocked.
     */
    private static final int MAX_VOXEL_RAY_STEPS = 52;

    /**
     * Warm fallback color used when no name rule or usable map color applies.
     */
    private static final float DEFAULT_R = 1.0F;
    private static final float DEFAULT_G = 0.78F;
    private static final float DEFAULT_B = 0.52F;

    /**
     * Ticks skipped between repeated relights of an unchanged section range. With 2, a stationary
     * player's range is re-dirtied every third tick.
     */
    private static final int RELIGHT_INTERVAL_TICKS = 2;
    /**
     * The world scan runs when the cooldown reaches 0 and then resets it to 2. Two ticks of
     * decrement follow, so scans happen every third tick and the cache is reused in between.
     */
    private static final int WORLD_COLOR_SAMPLE_INTERVAL_TICKS = 2;
    /**
     * Bounds of the scan box, 23 x 11 x 23 blocks, further cut to a sphere of radius 11 by the
     * distance test.
     */
    private static final int WORLD_COLOR_SAMPLE_HORIZONTAL_RADIUS = 11;
    private static final int WORLD_COLOR_SAMPLE_VERTICAL_RADIUS = 5;
    private static final int WORLD_SOURCE_MIN_EMISSION = 4;

    /**
     * Set on every tick from isHybridRtActive. When false, applyDynamicLight and
     * applyDynamicLightTint return without changes.
     */
    private static boolean rtLightingReplacementActive = false;

    /**
     * True only while there are sources and the smoothed intensity clears MIN_ACTIVE_INTENSITY.
     * Its falling edge triggers the cleanup relight.
     */
    private static boolean torchLightingActive = false;
    private static float smoothedIntensity = 0.0F;
    private static float smoothedTintIntensity = 0.0F;
    private static int emittedLightLevel = 0;
    private static int tintLightLevel = 0;
    private static float smoothedColorR = DEFAULT_R;
    private static float smoothedColorG = DEFAULT_G;
    private static float smoothedColorB = DEFAULT_B;

    /**
     * Position of the held light, a little in front of and below the eye. It also anchors range
     * measurement and relight sections.
     */
    private static double sourceX = 0.0D;
    private static double sourceY = 0.0D;
    private static double sourceZ = 0.0D;
    private static int sourceBlockX = 0;
    private static int sourceBlockY = 0;
    private static int sourceBlockZ = 0;
    /**
     * Largest reach of any active source measured from the held-light position. It sets the
     * relight radius in sections.
     */
    private static float maxRangeBlocks = 0.0F;

    private static int relightCooldown = 0;
    /**
     * Integer.MIN_VALUE means no section range is currently marked dirty, so there is nothing to
     * clean up.
     */
    private static int lastRelightSectionX = Integer.MIN_VALUE;
    private static int lastRelightSectionY = Integer.MIN_VALUE;
    private static int lastRelightSectionZ = Integer.MIN_VALUE;
    private static int lastRelightRadius = 1;
    /**
     * Ticks left before the next world scan. 0 forces a scan on the next rebuild.
     */
    private static int worldSourceScanCooldown = 0;

    private static int activeSourceCount = 0;
    private static int cachedWorldSourceCount = 0;
    /**
     * Sorted by descending score from addActiveSource. Only the first activeSourceCount entries
     * are read; later slots may still hold earlier objects.
     */
    private static final DynamicLightSource[] activeSources = new DynamicLightSource[MAX_DYNAMIC_LIGHT_SOURCES];
    /**
     * Best world sources from the last scan in descending score order, with slots past
     * cachedWorldSourceCount set to null.
     */
    private static final DynamicLightSource[] cachedWorldSources = new DynamicLightSource[MAX_CACHED_WORLD_LIGHT_SOURCES];

    private RtTorchLightingController() {
    }

    /**
     * Order matters here. The position comes first because the held source copies it. Sources are
     * rebuilt before the tint sample and strongest level read them. The range is updated before
     * relighting because the section radius depends on it.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // With no player there is nothing to light, so any previously lit sections get a cleanup
        // relight.
        if (mc == null || mc.player == null) {
            disableAndReset(mc);
            return;
        }
        LocalPlayer player = mc.player;
        rtLightingReplacementActive = isHybridRtActive();
        if (!rtLightingReplacementActive) {
            disableAndReset(mc);
            return;
        }

        // Must run before rebuildActiveSources, which copies sourceX/Y/Z into the held source.
        updateSourcePosition(player);

        LightSample heldSample = heldPortableLightSample(player);
        rebuildActiveSources(player, heldSample);
        LightSample tintSample = sampleTintFromActiveSources(player);
        int strongestSourceLevel = strongestActiveSourceLevel();

        boolean wasActive = torchLightingActive;
        // Intensity follows the strongest raw source level, not the level reaching the eye. A
        // level 14 source targets 14 / 15 ≈ 0.933.
        updateSmoothedIntensity(strongestSourceLevel / 15.0F);
        updateSmoothedTintIntensity(tintSample.lightLevel / 15.0F);
        updateSmoothedColor(tintSample.red, tintSample.green, tintSample.blue);
        // Converts smoothed intensity back to a level. For example, 0.40 gives round(6.0) = 6.
        emittedLightLevel = Mth.clamp(Math.round(smoothedIntensity * 15.0F), 0, 15);
        tintLightLevel = Mth.clamp(Math.round(smoothedTintIntensity * 15.0F), 0, 15);
        torchLightingActive = activeSourceCount > 0 && emittedLightLevel > 0 && smoothedIntensity >= MIN_ACTIVE_INTENSITY;

        // Relights while active. On the tick it turns off, one cleanup relight clears the last
        // marked sections.
        if (torchLightingActive) {
            updateRange();
            scheduleNearbySectionRelight(mc);
        } else if (wasActive) {
            scheduleCleanupRelight(mc);
        }
    }

    public static boolean isTorchLightingActive() {
        return torchLightingActive;
    }

    /**
     * Raises only the block-light part of a packed light value. Each source that reaches the block
     * multiplies a shared transmission, starting at 1 - base/15, by 1 - level/15. For base 5 and
     * one source arriving at scaled level 9: 0.667 * 0.4 = 0.267, so the new block light is
     * round(0.733 * 15) = 11. The result is never below the input.
     */
    public static int applyDynamicLight(BlockAndLightGetter level, BlockPos pos, int packedLightCoords) {
        if (!rtLightingReplacementActive || activeSourceCount <= 0) {
            return packedLightCoords;
        }

        BlockState state = level.getBlockState(pos);
        // Fluids, and blocks that neither occlude nor block skylight, keep their original value.
        if (preserveVanillaLightingForSurface(level, pos, state)) {
            return packedLightCoords;
        }

        int baseBlock = LightCoordsUtil.block(packedLightCoords);
        // Block light is already at its maximum, so no source can add to it.
        if (baseBlock >= 15) {
            return packedLightCoords;
        }

        // Distance is measured to the block centre.
        double targetX = pos.getX() + 0.5D;
        double targetY = pos.getY() + 0.5D;
        double targetZ = pos.getZ() + 0.5D;

        float totalTransmission = 1.0F - (baseBlock / 15.0F);
        boolean anyContribution = false;

        for (int i = 0; i < activeSourceCount; i++) {
            DynamicLightSource source = activeSources[i];
            if (source == null || source.lightLevel <= 0) {
                continue;
            }

            double dx = targetX - source.x;
            double dy = targetY - source.y;
            double dz = targetZ - source.z;
            double distanceSq = dx * dx + dy * dy + dz * dz;
            // Compares squared distances to avoid a square root for sources out of range.
            if (distanceSq >= source.rangeSq) {
                continue;
            }

            float distance = (float) Math.sqrt(distanceSq);
            int sourceLevelAtTarget = computeEffectiveLightAtDistance(source.lightLevel, distance, source.range, source.falloffExponent);
            if (sourceLevelAtTarget <= 0) {
                continue;
            }

            // Within 1.1 blocks the occlusion test is skipped, matching the early return inside
            // isRayBlocked.
            if (distance > 1.1F && isRayBlocked(
                    level,
                    source.x, source.y, source.z,
                    targetX, targetY, targetZ,
                    source.blockX, source.blockY, source.blockZ,
                    pos.getX(), pos.getY(), pos.getZ(),
                    distance
            )) {
                continue;
            }

            int scaledLevel = Mth.clamp(Math.round(sourceLevelAtTarget * source.contributionScale), 0, 15);
            // Held light that arrives below level 2 adds nothing, which keeps a faint glow off
            // surfaces at the edge of its range.
            if (source.held && scaledLevel < MIN_HELD_LIGHT_LEVEL_TO_INJECT) {
                continue;
            }
            if (scaledLevel <= 0) {
                continue;
            }

            // Multi-source blending for block lighting:
            // each source lights independently, then all pass through shared transmission.
            totalTransmission *= (1.0F - (scaledLevel / 15.0F));
            anyContribution = true;
            // Once transmission is effectively zero the result is already 15, so the remaining
            // sources are skipped.
            if (totalTransmission <= 0.001F) {
                totalTransmission = 0.0F;
                break;
            }
        }

        if (!anyContribution) {
            return packedLightCoords;
        }
        // The lower clamp at baseBlock guarantees a dynamic source can only brighten a block.
        int combinedBlock = Mth.clamp(Math.round((1.0F - totalTransmission) * 15.0F), baseBlock, 15);
        if (combinedBlock <= baseBlock) {
            return packedLightCoords;
        }
        return LightCoordsUtil.withBlock(packedLightCoords, combinedBlock);
    }

    /**
     * Pulls the block-light tint and ambient color toward the smoothed source color. Both blend
     * strengths grow with tintLightLevel. At level 15 the blends are 0.92 and 0.42 and blockFactor
     * is scaled by 1.18. At level 6 they are 0.62 and 0.216, with a factor of 1.072.
     */
    public static void applyDynamicLightTint(LightmapRenderState renderState) {
        if (renderState == null || !rtLightingReplacementActive || tintLightLevel <= 0) {
            return;
        }

        float intensity = tintLightLevel / 15.0F;
        float blend = Mth.clamp(0.42F + intensity * 0.50F, 0.0F, 0.94F);
        float ambientBlend = Mth.clamp(0.08F + intensity * 0.34F, 0.0F, 0.42F);
        if (blend <= 0.0F) {
            return;
        }

        // New vectors replace the fields rather than writing into the existing ones.
        Vector3fc baseTint = renderState.blockLightTint;
        renderState.blockLightTint = new Vector3f(
                Mth.lerp(blend, baseTint.x(), smoothedColorR),
                Mth.lerp(blend, baseTint.y(), smoothedColorG),
                Mth.lerp(blend, baseTint.z(), smoothedColorB)
        );

        Vector3fc ambient = renderState.ambientColor;
        renderState.ambientColor = new Vector3f(
                Mth.lerp(ambientBlend, ambient.x(), smoothedColorR),
                Mth.lerp(ambientBlend, ambient.y(), smoothedColorG),
                Mth.lerp(ambientBlend, ambient.z(), smoothedColorB)
        );

        // The block factor is kept in 0..3 however high it grows.
        renderState.blockFactor = Mth.clamp(renderState.blockFactor * (1.0F + intensity * 0.18F), 0.0F, 3.0F);
        // Sets needsUpdate after changing the state's fields.
        renderState.needsUpdate = true;
    }

    /**
     * Walks the grid cells on the segment from start to end using the standard voxel traversal
     * (Amanatides and Woo). It returns true at the first cell between them with no fluid that both
     * occludes and is a solid render. The start and end cells are never tested, so a light's own
     * block and the target cannot block the ray.
     */
    private static boolean isRayBlocked(
            BlockAndLightGetter level,
            double startX,
            double startY,
            double startZ,
            double endX,
            double endY,
            double endZ,
            int startBlockX,
            int startBlockY,
            int startBlockZ,
            int endBlockX,
            int endBlockY,
            int endBlockZ,
            float approximateDistance
    ) {
        // Rays this short are never tested.
        if (approximateDistance <= 1.1F) {
            return false;
        }

        double dx = endX - startX;
        double dy = endY - startY;
        double dz = endZ - startZ;
        // A zero-length segment cannot cross any cell.
        if (Math.abs(dx) < 1.0E-6D && Math.abs(dy) < 1.0E-6D && Math.abs(dz) < 1.0E-6D) {
            return false;
        }

        int x = Mth.floor(startX);
        int y = Mth.floor(startY);
        int z = Mth.floor(startZ);

        int stepX = dx > 0.0D ? 1 : dx < 0.0D ? -1 : 0;
        int stepY = dy > 0.0D ? 1 : dy < 0.0D ? -1 : 0;
        int stepZ = dz > 0.0D ? 1 : dz < 0.0D ? -1 : 0;

        // Because the direction is not normalized, t runs from 0 at the start to 1 at the end.
        // Each tDelta is the fraction of the segment spent crossing one cell on that axis.
        double invDx = stepX == 0 ? Double.POSITIVE_INFINITY : 1.0D / dx;
        double invDy = stepY == 0 ? Double.POSITIVE_INFINITY : 1.0D / dy;
        double invDz = stepZ == 0 ? Double.POSITIVE_INFINITY : 1.0D / dz;

        double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(invDx);
        double tDeltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(invDy);
        double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(invDz);

        // The first cell boundary ahead along each axis, used to find when the ray first leaves
        // the start cell.
        double nextBoundaryX = stepX > 0 ? x + 1.0D : x;
        double nextBoundaryY = stepY > 0 ? y + 1.0D : y;
        double nextBoundaryZ = stepZ > 0 ? z + 1.0D : z;

        double tMaxX = stepX == 0 ? Double.POSITIVE_INFINITY : (nextBoundaryX - startX) * invDx;
        double tMaxY = stepY == 0 ? Double.POSITIVE_INFINITY : (nextBoundaryY - startY) * invDy;
        double tMaxZ = stepZ == 0 ? Double.POSITIVE_INFINITY : (nextBoundaryZ - startZ) * invDz;

        if (tMaxX < 0.0D) tMaxX = 0.0D;
        if (tMaxY < 0.0D) tMaxY = 0.0D;
        if (tMaxZ < 0.0D) tMaxZ = 0.0D;

        // Step budget grows with distance. For example, 10 blocks gives (int) 23.0 = 23 steps,
        // with a minimum of 4.
        int maxSteps = Mth.clamp((int) (approximateDistance * 2.30F), 4, MAX_VOXEL_RAY_STEPS);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int step = 0; step < maxSteps; step++) {
            // The destination block is the target itself; stop before occlusion on the final voxel.
            if (x == endBlockX && y == endBlockY && z == endBlockZ) {
                return false;
            }

            // Advances along the axis whose boundary is nearest. Ties go to X, then Y.
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxX && tMaxY <= tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }

            // A light's own cell and the target cell are skipped even when the walk re-enters
            // them.
            if ((x == startBlockX && y == startBlockY && z == startBlockZ) || (x == endBlockX && y == endBlockY && z == endBlockZ)) {
                continue;
            }

            cursor.set(x, y, z);
            BlockState between = level.getBlockState(cursor);
            if (between.getFluidState().isEmpty() && between.canOcclude() && between.isSolidRender()) {
                return true;
            }
        }

        // Running out of steps counts as an unobstructed ray.
        return false;
    }

    /**
     * Returns true for any block holding a fluid and for non-occluding blocks that let skylight
     * through. Those keep their vanilla light value.
     */
    private static boolean preserveVanillaLightingForSurface(BlockAndLightGetter level, BlockPos pos, BlockState state) {
        if (!state.getFluidState().isEmpty()) {
            return true;
        }
        return !state.canOcclude() && state.propagatesSkylightDown();
    }

    /**
     * The dynamic lighting applies only when Vulkan is active, the mod is enabled, and the ray
     * tracing mode equals HYBRID's ordinal.
     */
    private static boolean isHybridRtActive() {
        ModConfigData.EffectiveRuntimeParameters runtime = VulkanUpscalerClient.getRuntimeParameters();
        return VulkanUpscalerClient.isVulkanActive
                && VulkanUpscalerClient.CONFIG.isModEnabled
                && runtime.rayTracingMode == ModConfigData.RayTracingMode.HYBRID.ordinal();
    }

    /**
     * Clears sources, levels, range and caches. Intensity and color get a single smoothing step
     * toward zero and the default rather than a hard reset, so re-enabling continues from where
     * they left off.
     */
    private static void disableAndReset(Minecraft mc) {
        boolean wasActive = torchLightingActive;
        rtLightingReplacementActive = false;
        updateSmoothedIntensity(0.0F);
        updateSmoothedColor(DEFAULT_R, DEFAULT_G, DEFAULT_B);
        emittedLightLevel = 0;
        smoothedTintIntensity = 0.0F;
        tintLightLevel = 0;
        torchLightingActive = false;
        maxRangeBlocks = 0.0F;
        // A zero cooldown makes the first tick after re-enabling scan the world at once.
        worldSourceScanCooldown = 0;
        activeSourceCount = 0;
        cachedWorldSourceCount = 0;
        for (int i = 0; i < activeSources.length; i++) {
            activeSources[i] = null;
        }
        for (int i = 0; i < cachedWorldSources.length; i++) {
            cachedWorldSources[i] = null;
        }
        // A cleanup relight happens only if lighting was on, so repeated calls while inactive
        // dirty nothing.
        if (wasActive) {
            scheduleCleanupRelight(mc);
        }
    }

    /**
     * Exponential approach to the clamped target. When the target is 0, values under 0.001 snap to
     * exactly 0 so the decay ends instead of lingering forever.
     */
    private static void updateSmoothedIntensity(float targetIntensity) {
        float clampedTarget = Mth.clamp(targetIntensity, 0.0F, 1.0F);
        smoothedIntensity += (clampedTarget - smoothedIntensity) * LIGHT_SMOOTHING;
        if (clampedTarget <= 0.0F && smoothedIntensity < 0.001F) {
            smoothedIntensity = 0.0F;
        }
    }

    private static void updateSmoothedTintIntensity(float targetIntensity) {
        float clampedTarget = Mth.clamp(targetIntensity, 0.0F, 1.0F);
        smoothedTintIntensity += (clampedTarget - smoothedTintIntensity) * LIGHT_SMOOTHING;
        if (clampedTarget <= 0.0F && smoothedTintIntensity < 0.001F) {
            smoothedTintIntensity = 0.0F;
        }
    }

    /**
     * Moves each channel 30% of the way toward the target per call and keeps it in 0..1.
     */
    private static void updateSmoothedColor(float targetR, float targetG, float targetB) {
        smoothedColorR += (targetR - smoothedColorR) * COLOR_SMOOTHING;
        smoothedColorG += (targetG - smoothedColorG) * COLOR_SMOOTHING;
        smoothedColorB += (targetB - smoothedColorB) * COLOR_SMOOTHING;
        smoothedColorR = Mth.clamp(smoothedColorR, 0.0F, 1.0F);
        smoothedColorG = Mth.clamp(smoothedColorG, 0.0F, 1.0F);
        smoothedColorB = Mth.clamp(smoothedColorB, 0.0F, 1.0F);
    }

    /**
     * Places the light 0.24 blocks ahead horizontally along the look direction and 0.35 blocks
     * below the eye. The vertical look component is not used.
     */
    private static void updateSourcePosition(LocalPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        sourceX = eye.x + look.x * 0.24D;
        sourceY = eye.y - 0.35D;
        sourceZ = eye.z + look.z * 0.24D;
        sourceBlockX = Mth.floor(sourceX);
        sourceBlockY = Mth.floor(sourceY);
        sourceBlockZ = Mth.floor(sourceZ);
    }

    private static void updateRange() {
        // Local (voxel-lighting) range only. Avoid using raw emission here.
        maxRangeBlocks = computeMaxActiveRange();
    }

    /**
     * Clamps the level to 0..15 and never returns less than 0.6 blocks.
     */
    private static float computeSourceRange(int lightLevel, float base, float perLevel) {
        int clampedLevel = Mth.clamp(lightLevel, 0, 15);
        return Math.max(0.6F, base + clampedLevel * perLevel);
    }

    /**
     * Returns the level arriving at a distance: level * (1 - d/r)^exp * clamp(1.15 - 0.55 * d/r),
     * rounded and never above the source level. For a held level 14 item (range 7.25, exponent
     * 2.35) at 3 blocks: 0.586^2.35 ≈ 0.285, times 0.922 gives 0.263, and floor(3.68 + 0.5) = 4.
     */
    private static int computeEffectiveLightAtDistance(int sourceLightLevel, float distance, float range, float falloffExponent) {
        if (sourceLightLevel <= 0 || range <= 0.001F) {
            return 0;
        }

        // Very close targets get the full level without any attenuation.
        if (distance <= 0.35F) {
            return sourceLightLevel;
        }

        // Anything at or past the range returns 0.
        float normalized = Mth.clamp(distance / range, 0.0F, 2.0F);
        if (normalized >= 1.0F) {
            return 0;
        }

        float attenuation = (float) Math.pow(1.0F - normalized, falloffExponent);
        attenuation *= Mth.clamp(1.15F - normalized * 0.55F, 0.0F, 1.0F);

        int effective = Mth.clamp(Mth.floor((sourceLightLevel * attenuation) + 0.5F), 0, sourceLightLevel);
        // Within 1.2 blocks the level drops by at most 1, so adjacent blocks stay bright.
        if (distance <= 1.2F) {
            effective = Math.max(effective, sourceLightLevel - 1);
        }

        return effective;
    }

    /**
     * Refills the active list from scratch each tick with the held source, then the cached world
     * sources. addActiveSource keeps the list ordered.
     */
    private static void rebuildActiveSources(LocalPlayer player, LightSample heldSample) {
        // Resetting the count is enough, because addActiveSource overwrites slots from index 0.
        activeSourceCount = 0;

        if (heldSample.lightLevel > 0) {
            float heldRange = computeSourceRange(heldSample.lightLevel, HELD_RANGE_BASE, HELD_RANGE_PER_LEVEL);
            addActiveSource(new DynamicLightSource(
                    sourceX,
                    sourceY,
                    sourceZ,
                    sourceBlockX,
                    sourceBlockY,
                    sourceBlockZ,
                    heldSample.lightLevel,
                    heldSample.red,
                    heldSample.green,
                    heldSample.blue,
                    heldRange,
                    heldRange * heldRange,
                    HELD_LIGHT_FALLOFF_EXPONENT,
                    true,
                    HELD_SOURCE_CONTRIBUTION_SCALE
            ));
        }

        if (worldSourceScanCooldown <= 0) {
            scanNearbyWorldSources(player);
            worldSourceScanCooldown = WORLD_COLOR_SAMPLE_INTERVAL_TICKS;
        } else {
            worldSourceScanCooldown--;
        }

        // Cached sources are re-added every tick, including ticks when no scan ran.
        for (int i = 0; i < cachedWorldSourceCount; i++) {
            DynamicLightSource source = cachedWorldSources[i];
            if (source != null) {
                addActiveSource(source);
            }
        }
    }

    /**
     * Searches a sphere of radius 11 around the player's block for blocks with emission of at
     * least 4. It keeps those that still reach the player with light and have an unblocked line to
     * the eye, retaining the six best by score. The kept sources are then sorted by descending
     * score and replace the cache.
     */
    private static void scanNearbyWorldSources(LocalPlayer player) {
        DynamicLightSource[] pickedSources = new DynamicLightSource[MAX_CACHED_WORLD_LIGHT_SOURCES];
        float[] pickedScores = new float[MAX_CACHED_WORLD_LIGHT_SOURCES];
        int pickedCount = 0;

        BlockPos center = player.blockPosition();
        int cx = center.getX();
        int cy = center.getY();
        int cz = center.getZ();

        Vec3 eye = player.getEyePosition();
        int eyeBlockX = Mth.floor(eye.x);
        int eyeBlockY = Mth.floor(eye.y);
        int eyeBlockZ = Mth.floor(eye.z);

        int horizontalRadius = WORLD_COLOR_SAMPLE_HORIZONTAL_RADIUS;
        int verticalRadius = WORLD_COLOR_SAMPLE_VERTICAL_RADIUS;
        float maxSq = horizontalRadius * horizontalRadius;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int y = -verticalRadius; y <= verticalRadius; y++) {
            int by = cy + y;
            for (int x = -horizontalRadius; x <= horizontalRadius; x++) {
                int bx = cx + x;
                for (int z = -horizontalRadius; z <= horizontalRadius; z++) {
                    int bz = cz + z;
                    // Distance here is an integer offset from the player's feet block, while the
                    // occlusion ray runs from the block centre to the eye.
                    float distSq = x * x + y * y + z * z;
                    // Excludes the player's own block, the only offset with a squared distance
                    // below 0.25.
                    if (distSq > maxSq || distSq < 0.25F) {
                        continue;
                    }

                    cursor.set(bx, by, bz);
                    BlockState state = player.level().getBlockState(cursor);
                    int emission = state.getLightEmission();
                    if (emission < WORLD_SOURCE_MIN_EMISSION) {
                        continue;
                    }

                    float distance = Mth.sqrt(distSq);
                    float range = computeSourceRange(emission, WORLD_RANGE_BASE, WORLD_RANGE_PER_LEVEL);
                    int effectiveAtEye = computeEffectiveLightAtDistance(emission, distance, range, WORLD_LIGHT_FALLOFF_EXPONENT);
                    if (effectiveAtEye <= 0) {
                        continue;
                    }

                    if (distance > 1.05F && isRayBlocked(
                            player.level(),
                            bx + 0.5D, by + 0.5D, bz + 0.5D,
                            eye.x, eye.y, eye.z,
                            bx, by, bz,
                            eyeBlockX, eyeBlockY, eyeBlockZ,
                            distance
                    )) {
                        continue;
                    }

                    LightColor color = emissionColor(state, player);
                    DynamicLightSource source = new DynamicLightSource(
                            bx + 0.5D,
                            by + 0.5D,
                            bz + 0.5D,
                            bx,
                            by,
                            bz,
                            emission,
                            color.red,
                            color.green,
                            color.blue,
                            range,
                            range * range,
                            WORLD_LIGHT_FALLOFF_EXPONENT,
                            false,
                            WORLD_SOURCE_CONTRIBUTION_SCALE
                    );

                    // Score falls with squared distance, and emission 14 or higher gets a small
                    // bonus. For emission 14 at 4 blocks: range 11.1 gives an effective level of
                    // 6, so (6 / 15) / (0.42 + 2.24) ≈ 0.150, plus 0.08 ≈ 0.230.
                    float score = (effectiveAtEye / 15.0F) / (0.42F + distSq * 0.14F);
                    if (emission >= 14) {
                        score += 0.08F;
                    }

                    // The first six qualifying blocks are taken without comparison.
                    if (pickedCount < MAX_CACHED_WORLD_LIGHT_SOURCES) {
                        pickedSources[pickedCount] = source;
                        pickedScores[pickedCount] = score;
                        pickedCount++;
                        continue;
                    }

                    // After that, a new block replaces the lowest scorer only if it scores
                    // strictly higher, so ties keep the block found first.
                    int weakestIndex = 0;
                    for (int i = 1; i < pickedCount; i++) {
                        if (pickedScores[i] < pickedScores[weakestIndex]) {
                            weakestIndex = i;
                        }
                    }
                    if (score > pickedScores[weakestIndex]) {
                        pickedSources[weakestIndex] = source;
                        pickedScores[weakestIndex] = score;
                    }
                }
            }
        }

        // Selection sort into descending score. Six entries make the quadratic cost trivial.
        for (int i = 0; i < pickedCount - 1; i++) {
            int best = i;
            for (int j = i + 1; j < pickedCount; j++) {
                if (pickedScores[j] > pickedScores[best]) {
                    best = j;
                }
            }
            if (best != i) {
                float tmpScore = pickedScores[i];
                pickedScores[i] = pickedScores[best];
                pickedScores[best] = tmpScore;

                DynamicLightSource tmpSource = pickedSources[i];
                pickedSources[i] = pickedSources[best];
                pickedSources[best] = tmpSource;
            }
        }

        cachedWorldSourceCount = pickedCount;
        // Fills unused slots with null so no entry from an earlier scan survives.
        for (int i = 0; i < MAX_CACHED_WORLD_LIGHT_SOURCES; i++) {
            cachedWorldSources[i] = i < pickedCount ? pickedSources[i] : null;
        }
    }

    /**
     * Inserts into activeSources in descending order of level, plus 1.5 for held sources. A held
     * level 13 item (14.5) therefore ranks above a level 14 block. Equal scores keep arrival
     * order. Once the array is full, new sources are dropped whatever their score.
     */
    private static void addActiveSource(DynamicLightSource source) {
        if (source == null || source.lightLevel <= 0 || activeSourceCount >= MAX_DYNAMIC_LIGHT_SOURCES) {
            return;
        }

        float sourceScore = source.lightLevel + (source.held ? 1.5F : 0.0F);
        int insertIndex = activeSourceCount;
        while (insertIndex > 0) {
            DynamicLightSource previous = activeSources[insertIndex - 1];
            float previousScore = previous.lightLevel + (previous.held ? 1.5F : 0.0F);
            if (sourceScore <= previousScore) {
                break;
            }
            activeSources[insertIndex] = previous;
            insertIndex--;
        }

        activeSources[insertIndex] = source;
        activeSourceCount++;
    }

    /**
     * Highest raw level among active sources, or 0 when there are none.
     */
    private static int strongestActiveSourceLevel() {
        int strongest = 0;
        for (int i = 0; i < activeSourceCount; i++) {
            DynamicLightSource source = activeSources[i];
            if (source != null) {
                strongest = Math.max(strongest, source.lightLevel);
            }
        }
        return strongest;
    }

    /**
     * For each source, adds its range to its horizontal distance from the held-light position and
     * takes the maximum, with a floor of 1.2. A world source 6 blocks away with range 11.8 gives
     * 17.8, which becomes a 2-section relight radius.
     */
    private static float computeMaxActiveRange() {
        float maxRange = 1.2F;
        for (int i = 0; i < activeSourceCount; i++) {
            DynamicLightSource source = activeSources[i];
            if (source != null) {
                double dx = source.x - sourceX;
                double dz = source.z - sourceZ;
                maxRange = Math.max(maxRange, source.range + (float) Math.sqrt(dx * dx + dz * dz));
            }
        }
        return maxRange;
    }

    /**
     * Mixes the colors of sources that reach the eye, weighting each by arriving level and
     * closeness. It then pulls the mix toward the single highest-scoring source. Held sources skip
     * the occlusion test, and unlit or blocked sources are ignored.
     */
    private static LightSample sampleTintFromActiveSources(LocalPlayer player) {
        if (activeSourceCount <= 0) {
            return LightSample.NONE;
        }

        Vec3 eye = player.getEyePosition();
        int eyeBlockX = Mth.floor(eye.x);
        int eyeBlockY = Mth.floor(eye.y);
        int eyeBlockZ = Mth.floor(eye.z);

        float accumR = 0.0F;
        float accumG = 0.0F;
        float accumB = 0.0F;
        float totalWeight = 0.0F;
        float dominantScore = -1.0F;
        float dominantDistSq = Float.MAX_VALUE;
        int dominantLevel = 0;
        float dominantR = DEFAULT_R;
        float dominantG = DEFAULT_G;
        float dominantB = DEFAULT_B;
        int peakLevel = 0;

        for (int i = 0; i < activeSourceCount; i++) {
            DynamicLightSource source = activeSources[i];
            if (source == null || source.lightLevel <= 0) {
                continue;
            }

            double dx = eye.x - source.x;
            double dy = eye.y - source.y;
            double dz = eye.z - source.z;
            double distanceSq = dx * dx + dy * dy + dz * dz;
            if (distanceSq >= source.rangeSq * 1.5D) {
                continue;
            }

            float distance = (float) Math.sqrt(distanceSq);
            int effectiveAtEye = computeEffectiveLightAtDistance(source.lightLevel, distance, source.range, source.falloffExponent);
            if (effectiveAtEye <= 0) {
                continue;
            }

            if (!source.held && distance > 1.05F && isRayBlocked(
                    player.level(),
                    source.x, source.y, source.z,
                    eye.x, eye.y, eye.z,
                    source.blockX, source.blockY, source.blockZ,
                    eyeBlockX, eyeBlockY, eyeBlockZ,
                    distance
            )) {
                continue;
            }

            peakLevel = Math.max(peakLevel, effectiveAtEye);
            // Closeness weight: 3.33 at the source itself, and 1 / (0.30 + 16 * 0.16) ≈ 0.35 at 4
            // blocks.
            float distanceWeight = 1.0F / (0.30F + (float) distanceSq * 0.16F);
            float weight = (effectiveAtEye / 15.0F) * distanceWeight;
            accumR += source.red * weight;
            accumG += source.green * weight;
            accumB += source.blue * weight;
            totalWeight += weight;
            float score = effectiveAtEye * distanceWeight;
            // Scores within 0.0001 of each other count as equal, and the nearer source wins.
            if (score > dominantScore + 0.0001F
                    || (Math.abs(score - dominantScore) <= 0.0001F && distanceSq < dominantDistSq)) {
                dominantScore = score;
                dominantDistSq = (float) distanceSq;
                dominantLevel = effectiveAtEye;
                dominantR = source.red;
                dominantG = source.green;
                dominantB = source.blue;
            }
        }

        // Returns NONE when nothing reached the eye.
        if (totalWeight <= 0.001F || peakLevel <= 0) {
            return LightSample.NONE;
        }

        float mixedR = Mth.clamp(accumR / totalWeight, 0.0F, 1.0F);
        float mixedG = Mth.clamp(accumG / totalWeight, 0.0F, 1.0F);
        float mixedB = Mth.clamp(accumB / totalWeight, 0.0F, 1.0F);
        // The dominant source's share grows with its level and nearness. Level 12 at a squared
        // distance of 4 gives 0.52 + 0.176 + 0.35 * 0.2 = 0.766.
        float dominantDistanceBoost = 1.0F / (1.0F + dominantDistSq);
        float dominance = Mth.clamp(DOMINANT_SOURCE_COLOR_BIAS + (dominantLevel / 15.0F) * 0.22F + dominantDistanceBoost * 0.35F, 0.56F, 0.96F);

        float finalR = Mth.lerp(dominance, mixedR, dominantR);
        float finalG = Mth.lerp(dominance, mixedG, dominantG);
        float finalB = Mth.lerp(dominance, mixedB, dominantB);

        // The tint level is at least the brightest arrival at the eye and rises with total weight.
        // A total weight of 1.0 gives round(8.2) = 8.
        int tintLevel = Math.max(peakLevel, Mth.clamp(Math.round(totalWeight * 8.2F), 1, 15));
        return new LightSample(
                tintLevel,
                Mth.clamp(finalR, 0.0F, 1.0F),
                Mth.clamp(finalG, 0.0F, 1.0F),
                Mth.clamp(finalB, 0.0F, 1.0F)
        );
    }

    /**
     * Marks sections within 1 or 2 sections horizontally and 1 vertically around the held light.
     * It does this whenever the light changes section or radius, and otherwise every third tick,
     * so the changing dynamic values are rebuilt.
     */
    private static void scheduleNearbySectionRelight(Minecraft mc) {
        if (mc == null || mc.levelExtractor == null) {
            return;
        }

        int sectionX = SectionPos.blockToSectionCoord(sourceBlockX);
        int sectionY = SectionPos.blockToSectionCoord(sourceBlockY);
        int sectionZ = SectionPos.blockToSectionCoord(sourceBlockZ);
        int radius = Mth.clamp((int) Math.ceil(maxRangeBlocks / 16.0F), 1, 2);

        boolean movedSection = sectionX != lastRelightSectionX
                || sectionY != lastRelightSectionY
                || sectionZ != lastRelightSectionZ;
        boolean radiusChanged = radius != lastRelightRadius;

        // In the same section with the same radius, this only counts down the cooldown.
        if (!movedSection && !radiusChanged && relightCooldown > 0) {
            relightCooldown--;
            return;
        }

        // The previous range is dirtied as well, so sections the light has left are rebuilt
        // without it.
        if (lastRelightSectionX != Integer.MIN_VALUE) {
            mc.levelExtractor.setSectionRangeDirty(
                    lastRelightSectionX - lastRelightRadius,
                    lastRelightSectionY - 1,
                    lastRelightSectionZ - lastRelightRadius,
                    lastRelightSectionX + lastRelightRadius,
                    lastRelightSectionY + 1,
                    lastRelightSectionZ + lastRelightRadius
            );
        }

        mc.levelExtractor.setSectionRangeDirty(
                sectionX - radius,
                sectionY - 1,
                sectionZ - radius,
                sectionX + radius,
                sectionY + 1,
                sectionZ + radius
        );

        lastRelightSectionX = sectionX;
        lastRelightSectionY = sectionY;
        lastRelightSectionZ = sectionZ;
        lastRelightRadius = radius;
        relightCooldown = RELIGHT_INTERVAL_TICKS;
    }

    /**
     * Dirties the last marked range, if any, and clears the tracking. The next activation then
     * dirties only its new range, and the cooldown starts at zero.
     */
    private static void scheduleCleanupRelight(Minecraft mc) {
        if (lastRelightSectionX != Integer.MIN_VALUE && mc != null && mc.levelExtractor != null) {
            mc.levelExtractor.setSectionRangeDirty(
                    lastRelightSectionX - lastRelightRadius,
                    lastRelightSectionY - 1,
                    lastRelightSectionZ - lastRelightRadius,
                    lastRelightSectionX + lastRelightRadius,
                    lastRelightSectionY + 1,
                    lastRelightSectionZ + lastRelightRadius
            );
        }

        lastRelightSectionX = Integer.MIN_VALUE;
        lastRelightSectionY = Integer.MIN_VALUE;
        lastRelightSectionZ = Integer.MIN_VALUE;
        lastRelightRadius = 1;
        relightCooldown = 0;
    }

    /**
     * The hand with the higher light level wins. When both hands are at the same positive level,
     * the main hand's level is kept with the average of both colors.
     */
    private static LightSample heldPortableLightSample(LocalPlayer player) {
        LightSample main = portableLightSample(player.getMainHandItem(), player);
        LightSample off = portableLightSample(player.getOffhandItem(), player);

        if (main.lightLevel > off.lightLevel) {
            return main;
        }
        if (off.lightLevel > main.lightLevel) {
            return off;
        }
        if (main.lightLevel <= 0) {
            return LightSample.NONE;
        }
        return main.blend(off);
    }

    /**
     * For block items, any block-state properties stored on the stack are applied before reading
     * emission. For buckets, the fluid's block form is used. Other items fall through to the
     * name-based table.
     */
    private static LightSample portableLightSample(ItemStack stack, LocalPlayer player) {
        if (stack == null || stack.isEmpty()) {
            return LightSample.NONE;
        }

        if (stack.getItem() instanceof BlockItem blockItem) {
            BlockState state = blockItem.getBlock().defaultBlockState();
            BlockItemStateProperties stateOverrides = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY);
            if (!stateOverrides.isEmpty()) {
                state = stateOverrides.apply(state);
            }

            int emission = state.getLightEmission();
            if (emission <= 0) {
                return LightSample.NONE;
            }

            LightColor color = emissionColor(state, player);
            return new LightSample(emission, color.red, color.green, color.blue);
        }

        if (stack.getItem() instanceof BucketItem bucketItem) {
            BlockState fluidStateAsBlock = bucketItem.getContent().defaultFluidState().createLegacyBlock();
            int emission = fluidStateAsBlock.getLightEmission();
            if (emission <= 0) {
                return LightSample.NONE;
            }

            LightColor color = emissionColor(fluidStateAsBlock, player);
            return new LightSample(emission, color.red, color.green, color.blue);
        }

        // Items that are neither blocks nor buckets fall back to item-path hints.
        return portableNonBlockItemLightSample(stack);
    }

    private static LightSample portableNonBlockItemLightSample(ItemStack stack) {
        // Matches by substring of the registry path, so the first listed fragment found decides
        // the result.
        String itemPath = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().toLowerCase(Locale.ROOT);

        if (itemPath.contains("blaze_rod")) {
            return new LightSample(11, 1.0F, 0.62F, 0.24F);
        }
        if (itemPath.contains("nether_star")) {
            return new LightSample(12, 0.92F, 0.94F, 1.0F);
        }
        if (itemPath.contains("end_crystal")) {
            return new LightSample(13, 0.88F, 0.62F, 1.0F);
        }
        if (itemPath.contains("glow_ink_sac")) {
            return new LightSample(9, 0.58F, 0.96F, 1.0F);
        }
        if (itemPath.contains("glow_berries")) {
            return new LightSample(8, 1.0F, 0.78F, 0.44F);
        }
        if (itemPath.contains("magma_cream")) {
            return new LightSample(8, 1.0F, 0.52F, 0.2F);
        }

        return LightSample.NONE;
    }

    /**
     * Name rules take precedence. Otherwise the block's map color, sampled at the player's
     * position, is rescaled so its luminance approaches 0.82. A color with luminance 0.41 would
     * need a gain of 2 and is capped at 1.65. Black or missing map colors fall back to the
     * default.
     */
    private static LightColor emissionColor(BlockState state, LocalPlayer player) {
        String blockPath = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().toLowerCase(Locale.ROOT);

        LightColor heuristic = colorFromBlockPath(blockPath, state);
        if (heuristic != null) {
            return heuristic;
        }

        MapColor mapColor = state.getMapColor(player.level(), player.blockPosition());
        int rgb = mapColor != null ? mapColor.col : 0;
        if (rgb == 0) {
            return LightColor.DEFAULT;
        }

        float red = ((rgb >> 16) & 0xFF) / 255.0F;
        float green = ((rgb >> 8) & 0xFF) / 255.0F;
        float blue = (rgb & 0xFF) / 255.0F;

        float luma = red * 0.2126F + green * 0.7152F + blue * 0.0722F;
        if (luma < 0.01F) {
            return LightColor.DEFAULT;
        }

        // Each channel is kept at 0.05 or above so no color fully drops out.
        float gain = Mth.clamp(0.82F / luma, 0.65F, 1.65F);
        return new LightColor(
                Mth.clamp(red * gain, 0.05F, 1.0F),
                Mth.clamp(green * gain, 0.05F, 1.0F),
                Mth.clamp(blue * gain, 0.05F, 1.0F)
        );
    }

    /**
     * Checks run in order, so earlier fragments shadow later ones. Soul torches are caught by
     * "soul", copper torches and redstone torches by their own rules, all before the generic
     * "torch" rule. Lava fluid is matched by fluid tag before any name check. Returns null when no
     * rule matches.
     */
    private static LightColor colorFromBlockPath(String blockPath, BlockState state) {
        if (!state.getFluidState().isEmpty() && state.getFluidState().is(FluidTags.LAVA)) {
            return new LightColor(1.0F, 0.46F, 0.15F);
        }
        if (blockPath.contains("soul")) {
            return new LightColor(0.36F, 0.78F, 1.0F);
        }
        if (blockPath.contains("copper") && blockPath.contains("torch")) {
            return new LightColor(0.44F, 0.98F, 0.78F);
        }
        if (blockPath.contains("redstone")) {
            return new LightColor(1.0F, 0.28F, 0.2F);
        }
        if (blockPath.contains("sea_lantern") || blockPath.contains("conduit")) {
            return new LightColor(0.58F, 0.92F, 1.0F);
        }
        if (blockPath.contains("verdant_froglight")) {
            return new LightColor(0.56F, 1.0F, 0.72F);
        }
        if (blockPath.contains("pearlescent_froglight")) {
            return new LightColor(0.94F, 0.78F, 1.0F);
        }
        if (blockPath.contains("ochre_froglight")) {
            return new LightColor(1.0F, 0.90F, 0.56F);
        }
        if (blockPath.contains("shroomlight")) {
            return new LightColor(1.0F, 0.58F, 0.30F);
        }
        if (blockPath.contains("end_rod") || blockPath.contains("beacon")) {
            return new LightColor(0.86F, 0.94F, 1.0F);
        }
        if (blockPath.contains("glowstone") || blockPath.contains("torch") || blockPath.contains("lantern")
                || blockPath.contains("jack_o_lantern") || blockPath.contains("fire") || blockPath.contains("lava")
                || blockPath.contains("magma")) {
            return LightColor.DEFAULT;
        }
        return null;
    }

    private record LightColor(float red, float green, float blue) {
        private static final LightColor DEFAULT = new LightColor(DEFAULT_R, DEFAULT_G, DEFAULT_B);
    }

    /**
     * One light for a frame: its position and cell, level, color, range with a precomputed square
     * for cheap distance tests, falloff, and contribution scale. held marks the hand-carried
     * light.
     */
    private record DynamicLightSource(
            double x,
            double y,
            double z,
            int blockX,
            int blockY,
            int blockZ,
            int lightLevel,
            float red,
            float green,
            float blue,
            float range,
            float rangeSq,
            float falloffExponent,
            boolean held,
            float contributionScale
    ) {
    }

    private record LightSample(int lightLevel, float red, float green, float blue) {
        private static final LightSample NONE = new LightSample(0, DEFAULT_R, DEFAULT_G, DEFAULT_B);

        /**
         * Keeps this sample's level and averages only the colors. It is used when both hands have
         * equal levels.
         */
        private LightSample blend(LightSample other) {
            return new LightSample(
                    lightLevel,
                    (red + other.red) * 0.5F,
                    (green + other.green) * 0.5F,
                    (blue + other.blue) * 0.5F
            );
        }
    }
}
