// Stand-in for Forge 47's net.minecraftforge.network.NetworkEvent: the handling context of a received message.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
    private NetworkEvent() {}

    public static final class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** Host side: which way the message went. */
        public NetworkDirection getDirection() { return direction; }

        /** The sending player of a message to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Runs {@code work} at once: there is no network thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) {}
    }
}
