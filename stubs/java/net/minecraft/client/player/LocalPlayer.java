// Stand-in for Minecraft 26.2's LocalPlayer (the game is not served here): where it stands and looks,
// what it holds, and its chat.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    private final Level level;
    private final Vec3 position;
    public Vec3 lookAngle = new Vec3(0.0D, 0.0D, 1.0D);
    public ItemStack mainHandItem = ItemStack.EMPTY;
    public ItemStack offhandItem = ItemStack.EMPTY;
    public final List<String> chat = new ArrayList<>();

    public LocalPlayer(Level level, double x, double y, double z) {
        this.level = level;
        this.position = new Vec3(x, y, z);
    }

    public Level level() {
        return level;
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, position.y + 1.62D, position.z);
    }

    public Vec3 getLookAngle() {
        return lookAngle;
    }

    public BlockPos blockPosition() {
        return new BlockPos(Mth.floor(position.x), Mth.floor(position.y), Mth.floor(position.z));
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public ItemStack getOffhandItem() {
        return offhandItem;
    }

    /**
     * The overlay flag is ignored here, unlike the game, which shows overlay messages above the
     * hotbar rather than in chat.
     */
    public void displayClientMessage(Component message, boolean overlay) {
        chat.add(message.getString());
        System.out.println("[Chat] " + message.getString());
    }
}
