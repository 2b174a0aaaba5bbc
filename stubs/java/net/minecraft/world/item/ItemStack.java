// Stand-in for Minecraft 26.2's ItemStack (the game is not served here).
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    public Item getItem() {
        return item;
    }

    /** The stacks here carry no components. */
    public <T> T getOrDefault(DataComponentType<T> type, T defaultValue) {
        return defaultValue;
    }
}
