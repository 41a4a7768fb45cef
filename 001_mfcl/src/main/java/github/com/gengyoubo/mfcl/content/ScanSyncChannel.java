/*
 * Registers one versioned Forge SimpleChannel and carries four message kinds over it: item scans
 * and wrapped legacy packets from client to server, wrapped legacy packets from server to client,
 * and device packets aimed at an open menu. register() must run before the send methods; it builds
 * the channel once and assigns discriminators 0 to 3 through message(), which also records each
 * one with the registration guard. Every handler queues its work onto the main thread with
 * enqueueWork and marks the packet handled at once. Server-side handlers pass data on to the
 * active ModernContentBridge or to the player's open LegacyDeviceMenu.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyItemUse;
import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.NetworkRegistrationGuard;
import github.com.gengyoubo.mfcl.client.ClientContainerBridge;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ScanSyncChannel {
    /**
     * Used both as the version this side reports and as the only version either side accepts, so a
     * peer reporting anything but "5" is refused.
     */
    private static final String VERSION = "5";
    /**
     * Null until register() runs; only sendToServer checks for that, so the other send methods
     * need register() to have been called first.
     */
    private static SimpleChannel channel;

    /**
     * Field order matches the encoder's write order and the decoder's read order for discriminator
     * 0.
     */
    public record ScanMessage(byte type, int id, int meta, int entityId, String phenomena, String prefix) {
    }

    /**
     * Pairs a legacy packet with the window id of the menu it targets.
     */
    public record DeviceMessage(int window, LegacyPackets.Message packet) {
    }

    /**
     * Carries no routing data, so the server hands the packet straight to the active bridge.
     */
    public record ServerboundMessage(LegacyPackets.Message packet) {
    }

    private ScanSyncChannel() {
    }

    /**
     * A second call returns early, so messages are never registered twice on the same channel.
     */
    public static void register() {
        if (channel != null) {
            return;
        }
        NetworkRegistrationGuard guard = NetworkRegistrationGuard.host("mfcl:scan");
        channel = NetworkRegistry.newSimpleChannel(new ResourceLocation("mfcl", "scan"), () -> VERSION, VERSION::equals, VERSION::equals);
        // Discriminator 0 has no direction restriction, but the handler only acts when a sender
        // player exists.
        message(guard, 0, ScanMessage.class, (message, buffer) -> {
            buffer.writeByte(message.type());
            buffer.writeInt(message.id());
            buffer.writeInt(message.meta());
            buffer.writeInt(message.entityId());
            // A null phenomena is sent as an empty string and a null prefix as "@", so the decoded
            // record never holds null for either.
            buffer.m_130070_(message.phenomena() == null ? "" : message.phenomena());
            buffer.m_130070_(message.prefix() == null ? "@" : message.prefix());
        }, buffer -> new ScanMessage(buffer.readByte(), buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.m_130277_(), buffer.m_130277_()), (message, context) -> {
            // Queuing moves apply onto the main thread instead of the network thread.
            context.get().enqueueWork(() -> {
                ServerPlayer player = context.get().getSender();
                if (player != null) {
                    apply(player, message);
                }
            });
            context.get().setPacketHandled(true);
        }, Optional.empty());
        // Discriminator 1 is client-bound; the decoder reads the channel name with the same 128
        // bound the encoder uses and caps the payload read at 1024 * 1024.
        message(guard, 1, LegacyPackets.Message.class, (message, buffer) -> {
                    buffer.m_130072_(message.channel(), 128);
                    buffer.m_130130_(message.discriminator());
                    buffer.m_130087_(message.payload());
                },
                buffer -> new LegacyPackets.Message(buffer.m_130136_(128), buffer.m_130242_(), buffer.m_130101_(1024 * 1024)),
                (message, context) -> {
                    // DistExecutor only touches ClientContainerBridge on the client dist, so a
                    // dedicated server can still register this message.
                    context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientContainerBridge.receive(message)));
                    context.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Writes the window id first, then the same three legacy packet fields in the same order
        // as discriminator 1.
        message(guard, 2, DeviceMessage.class, (message, buffer) -> {
                    buffer.m_130130_(message.window());
                    buffer.m_130072_(message.packet().channel(), 128);
                    buffer.m_130130_(message.packet().discriminator());
                    buffer.m_130087_(message.packet().payload());
                },
                buffer -> new DeviceMessage(buffer.m_130242_(),
                        new LegacyPackets.Message(buffer.m_130136_(128), buffer.m_130242_(), buffer.m_130101_(1024 * 1024))),
                (message, context) -> {
                    context.get().enqueueWork(() -> {
                        // Route to the open device menu only when its window id matches.
                        ServerPlayer player = context.get().getSender();
                        // A packet for a menu that was closed or replaced is dropped without any
                        // reply.
                        if (player != null && player.f_36096_ instanceof LegacyDeviceMenu menu
                                && menu.f_38840_ == message.window()) {
                            menu.receivePacket(player, message.packet());
                        }
                    });
                    context.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Same field layout as discriminator 1, but server-bound and handled by the active bridge
        // instead of the client container bridge.
        message(guard, 3, ServerboundMessage.class, (message, buffer) -> {
                    buffer.m_130072_(message.packet().channel(), 128);
                    buffer.m_130130_(message.packet().discriminator());
                    buffer.m_130087_(message.packet().payload());
                },
                buffer -> new ServerboundMessage(
                        new LegacyPackets.Message(buffer.m_130136_(128), buffer.m_130242_(), buffer.m_130101_(1024 * 1024))),
                (message, context) -> {
                    context.get().enqueueWork(() -> {
                        ServerPlayer player = context.get().getSender();
                        if (player != null) {
                            // With no active bridge the message is discarded.
                            ModernContentBridge active = ModernContentBridge.active();
                            if (active != null) {
                                active.applyServerLegacyMessage(player, message.packet());
                            }
                        }
                    });
                    context.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Records the discriminator, type and direction name, or "ANY" when none is given, with the
     * guard before registering with the channel.
     */
    private static <M> void message(NetworkRegistrationGuard guard, int index, Class<M> type,
                                    BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        guard.register(index, type, direction.map(Enum::name).orElse("ANY"));
        channel.registerMessage(index, type, encoder, decoder, handler, direction);
    }

    /**
     * Does nothing before register(); a null prefix becomes "@" during encoding.
     */
    public static void sendToServer(LegacyItemUse.Scan scan, String prefix) {
        if (channel != null) {
            channel.sendToServer(new ScanMessage(scan.type(), scan.id(), scan.meta(), scan.entityId(), scan.phenomena(), prefix));
        }
    }

    public static void sendToPlayer(ServerPlayer player, LegacyPackets.Message message) {
        channel.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * The server ignores this unless window equals the id of the menu it has open for the player.
     */
    public static void sendDevicePacket(int window, LegacyPackets.Message message) {
        channel.sendToServer(new DeviceMessage(window, message));
    }

    public static void sendLegacyPacket(LegacyPackets.Message message) {
        channel.sendToServer(new ServerboundMessage(message));
    }

    /**
     * With no ModernContentBridge active, the scan is dropped.
     */
    private static void apply(ServerPlayer player, ScanMessage message) {
        ModernContentBridge active = ModernContentBridge.active();
        if (active != null) {
            active.applyServerScan(player, message);
        }
    }
}
