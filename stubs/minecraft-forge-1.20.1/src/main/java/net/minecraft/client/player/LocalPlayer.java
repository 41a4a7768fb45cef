// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer: the client's own player and its connection.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_;

    public LocalPlayer(ClientLevel level, String name, ClientPacketListener connection) {
        super(level, name);
        f_108617_ = connection;
    }

    /** closeContainer: the server player's menu of the same id closes too, as the close packet does; then the client's. */
    @Override public void m_6915_() {
        IntegratedServer server = Minecraft.m_91087_().m_91092_();
        ServerPlayer player = server == null ? null : server.m_6846_().m_11259_(m_20148_());
        if (player != null && player.f_36096_ != player.f_36095_ && player.f_36096_.f_38840_ == f_36096_.f_38840_) player.m_6915_();
        super.m_6915_();
    }
}
