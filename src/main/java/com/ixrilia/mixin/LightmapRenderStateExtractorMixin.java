/*
 * Lets RtTorchLightingController.applyDynamicLightTint adjust each LightmapRenderState once the
 * game's extract has filled it.
 */
package com.ixrilia.mixin;

import com.ixrilia.render.RtTorchLightingController;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Tints the lightmap towards the colour of the dynamic light sources. */
@Mixin(LightmapRenderStateExtractor.class)
public abstract class LightmapRenderStateExtractorMixin {
    /**
     * TAIL puts the call after the rest of extract's body, so vanilla writes made earlier in the
     * same call cannot overwrite the values the controller sets.
     */
    @Inject(method = "extract", at = @At("TAIL"))
    private void vulkanUpscaler$applyDynamicLightTint(LightmapRenderState renderState, float partialTick, CallbackInfo ci) {
        RtTorchLightingController.applyDynamicLightTint(renderState);
    }
}
