/*
 * Routes each packed light value that LevelRenderer.getLightCoords returns through
 * RtTorchLightingController.applyDynamicLight. That method receives the level, the position and
 * the vanilla result, and the game uses the value it returns instead.
 */
package com.ixrilia.mixin;

import com.ixrilia.render.RtTorchLightingController;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adds the dynamic light to the packed light the world's blocks are drawn with. */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    @Inject(method = "getLightCoords(Lnet/minecraft/world/level/BlockAndLightGetter;Lnet/minecraft/core/BlockPos;)I",
            at = @At("RETURN"), cancellable = true)
    private static void vulkanUpscaler$applyDynamicLight(BlockAndLightGetter level, BlockPos pos,
            CallbackInfoReturnable<Integer> cir) {
        // Setting cancellable = true is what lets setReturnValue replace the result. Injecting at
        // RETURN means the controller starts from the value vanilla has already computed.
        cir.setReturnValue(RtTorchLightingController.applyDynamicLight(level, pos, cir.getReturnValue()));
    }
}
