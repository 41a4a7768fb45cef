// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientPacketListener: keeps sent packets for the host; the integrated server takes a menu button.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    public final List<Packet<?>> sent = new ArrayList<>();
    private final RegistryAccess registries;
    private final FeatureFlagSet features;

    public ClientPacketListener(RegistryAccess registries, FeatureFlagSet features) {
        this.registries = registries;
        this.features = features;
    }

    /** send: on the integrated client the server's player takes a menu button as its packet listener does. */
    public void m_104955_(Packet<?> packet) {
        sent.add(packet);
        Minecraft client = Minecraft.m_91087_();
        if (!(packet instanceof ServerboundContainerButtonClickPacket click) || client.m_91092_() == null) return;
        ServerPlayer player = client.m_91092_().m_6846_().m_11259_(client.f_91074_.m_20148_());
        if (player.f_36096_.f_38840_ == click.containerId() && player.f_36096_.m_6366_(player, click.buttonId())) player.f_36096_.m_38946_();
    }

    public RegistryAccess m_105152_() { return registries; }

    public FeatureFlagSet m_247016_() { return features; }
}
