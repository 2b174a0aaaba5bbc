// Stand-in for YetAnotherConfigLib v3's generated screen (not served by any registry here): saving
// applies every pending value through its binding, then runs the save action.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import net.minecraft.client.gui.screens.Screen;

public final class YACLScreen extends Screen {
    public final YetAnotherConfigLib config;

    /**
     * Drops parent, which YACL reopens on close.
     */
    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        this.config = config;
    }

    public void finishOrSave() {
        for (ConfigCategory category : config.categories()) {
            category.options().forEach(Option::applyValue);
        }
        config.saveFunction().run();
    }
}
