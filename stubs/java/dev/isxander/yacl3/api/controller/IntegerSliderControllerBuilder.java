// Stand-in for YetAnotherConfigLib v3's IntegerSliderControllerBuilder (not served by any registry here).
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder();
    }

    /**
     * Range is ignored in this stub; YACL keeps the slider within it.
     */
    public IntegerSliderControllerBuilder range(Integer min, Integer max) {
        return this;
    }

    public IntegerSliderControllerBuilder step(Integer step) {
        return this;
    }
}
