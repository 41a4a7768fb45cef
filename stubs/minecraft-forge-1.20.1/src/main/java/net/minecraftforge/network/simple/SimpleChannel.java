// Stand-in for Forge 47's net.minecraftforge.network.simple.SimpleChannel: a sent message is encoded, decoded and handled at once, in-process.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class SimpleChannel {
    /** Host entry point: the player whose client sends the messages to the server (single-player host). */
    public static Supplier<ServerPlayer> localPlayer = () -> null;

    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        // index and direction go unused, while Forge uses the index as the message discriminator.
        if (messages.putIfAbsent(type, new Message<>(encoder, decoder, handler)) != null)
            throw new IllegalStateException("Message type registered twice on " + name + ": " + type);
    }

    public <M> void sendToServer(M message) {
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, localPlayer.get()));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // The target is ignored: the handler runs once, at once and with no sender, not on each
        // targeted client.
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        Message<M> type = (Message<M>) messages.get(message.getClass());
        if (type == null) throw new IllegalArgumentException("Unregistered message on " + name + ": " + message.getClass());
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        type.encoder().accept(message, buffer);
        type.handler().accept(type.decoder().apply(buffer), () -> context);
    }
}
