// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.PlayerCapabilities: the creative-mode flag.
package net.minecraft.entity.player;

public final class PlayerCapabilities {
    public boolean field_75098_d;
}
