// Stand-in for YetAnotherConfigLib v3's OptionDescription (not served by any registry here).
package dev.isxander.yacl3.api;

import net.minecraft.network.chat.Component;

public final class OptionDescription {
    private OptionDescription() {
    }

    public static OptionDescription of(Component... description) {
        return new OptionDescription();
    }
}
