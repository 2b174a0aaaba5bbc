// Stand-in for YetAnotherConfigLib v3's ConfigCategory (not served by any registry here).
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class ConfigCategory {
    private final List<Option<?>> options;

    private ConfigCategory(List<Option<?>> options) {
        this.options = List.copyOf(options);
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public List<Option<?>> options() {
        return options;
    }

    public static final class Builder {
        private final List<Option<?>> options = new ArrayList<>();

        /**
         * Name and tooltip are ignored in this stub, unlike YACL, which shows them on the config
         * screen.
         */
        public Builder name(Component name) {
            return this;
        }

        public Builder tooltip(Component... tooltip) {
            return this;
        }

        public Builder option(Option<?> option) {
            options.add(option);
            return this;
        }

        public ConfigCategory build() {
            return new ConfigCategory(options);
        }
    }
}
