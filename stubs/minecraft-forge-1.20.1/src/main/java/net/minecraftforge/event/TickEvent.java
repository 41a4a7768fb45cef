// Stand-in for Forge 47's net.minecraftforge.event.TickEvent: client and server ticks with their phase.
package net.minecraftforge.event;

import java.util.function.BooleanSupplier;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public enum Phase { START, END }

    public final Phase phase;

    public TickEvent(Phase phase) { this.phase = phase; }

    public static final class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(phase); }
    }

    public static final class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        /**
         * haveTime is dropped here, while Forge's event keeps it for its haveTime method.
         */
        public ServerTickEvent(Phase phase, BooleanSupplier haveTime, MinecraftServer server) {
            super(phase);
            this.server = server;
        }

        public MinecraftServer getServer() { return server; }
    }
}
