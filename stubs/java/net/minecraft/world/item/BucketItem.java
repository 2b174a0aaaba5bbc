// Stand-in for Minecraft 26.2's BucketItem (the game is not served here).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content) {
        this.content = content;
    }

    public Fluid getContent() {
        return content;
    }
}
