// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer: a player on a server, joined at construction.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    /** containerSynchronizer: on an integrated client, the player's open menu of the same id takes the changes, as its set-slot packets do. */
    private final ContainerSynchronizer f_143379_ = (menu, slot, stack) -> {
        Minecraft client = FMLEnvironment.dist == Dist.CLIENT ? Minecraft.m_91087_() : null;
        if (client != null && client.f_91074_ != null && client.f_91074_.f_36096_.f_38840_ == menu.f_38840_)
            client.f_91074_.f_36096_.m_38853_(slot).m_5852_(stack);
    };

    /** Host entry point: the player joins {@code server}'s player list and {@code level}. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        f_8924_ = server;
        m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        server.m_6846_().m_11314_().add(this);
        level.m_7967_(this);
    }

    /** tick: the player's tick, then the open menu's changes go to its client. */
    @Override public void m_8119_() {
        super.m_8119_();
        f_36096_.m_38946_();
    }

    /** initMenu (made public by Forge): the menu's changes go to this player's client. */
    public void m_143399_(AbstractContainerMenu menu) { menu.m_150416_(f_143379_); }

    /** teleportTo: moves into {@code level} at the position and rotation. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            m_284548_().removeEntity(this);
            level.m_7967_(this);
        }
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    /** setGameMode: accepted (nothing reads it here). */
    public boolean m_143403_(GameType mode) { return true; }

    /** createCommandSourceStack: permission 0; messages go to the player. */
    public CommandSourceStack m_20203_() { return new CommandSourceStack(message -> m_5661_(message, false), 0); }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
}
