// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientPacketListener: keeps sent packets for the host.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    public final List<Packet<?>> sent = new ArrayList<>();
    private final RegistryAccess registries;
    private final FeatureFlagSet features;

    public ClientPacketListener(RegistryAccess registries, FeatureFlagSet features) {
        this.registries = registries;
        this.features = features;
    }

    /** send */
    public void m_104955_(Packet<?> packet) {
        sent.add(packet);
    }

    public RegistryAccess m_105152_() { return registries; }

    public FeatureFlagSet m_247016_() { return features; }
}
