// Stand-in for YetAnotherConfigLib v3's FloatSliderControllerBuilder (not served by any registry here).
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class FloatSliderControllerBuilder implements ControllerBuilder<Float> {
    public static FloatSliderControllerBuilder create(Option<Float> option) {
        return new FloatSliderControllerBuilder();
    }

    /**
     * Ignored; YACL's slider enforces them.
     */
    public FloatSliderControllerBuilder range(Float min, Float max) {
        return this;
    }

    public FloatSliderControllerBuilder step(Float step) {
        return this;
    }
}
