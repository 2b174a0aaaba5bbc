package com.ixrilia.gui;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

public class ModMenuIntegration {
    public Object getModConfigScreenFactory() {
        return (Function<Screen, Screen>) ModConfigScreen::create;
    }
}
