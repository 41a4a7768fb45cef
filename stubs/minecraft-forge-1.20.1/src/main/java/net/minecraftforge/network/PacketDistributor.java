// Stand-in for Forge 47's net.minecraftforge.network.PacketDistributor: who receives a message sent to clients.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {}

    /**
     * Calls the supplier at once; Forge calls it only when the packet is sent.
     */
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(input.get()); }

    public record PacketTarget(Object target) {}
}
