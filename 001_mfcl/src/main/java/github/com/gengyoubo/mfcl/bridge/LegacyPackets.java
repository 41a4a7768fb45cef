/*
 * Bridges old-style channel messages between code loaded by another class loader and the host.
 * Channels and their handlers are recorded through channel and register; a thread-bound Scope then
 * collects packets that a callback sends to the client (sendTo), or records one scan request sent
 * toward the server (sendToServer). encode and sendTo turn a packet into a Message of channel
 * name, masked discriminator and payload bytes through the packet's own IMessage.toBytes.
 * receiveClient and receiveServer reverse this by rebuilding the packet and invoking the
 * registered IMessageHandler. Server-bound packets must first be accepted by a ServerPolicy
 * registered for the loader, and while their handler runs the player is exposed through
 * serverPlayer and serverEntity.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

public final class LegacyPackets {
    /**
     * Per-thread capture region opened by capture or captureScan and ended by close; until close
     * runs, another capture on the same thread throws, so it belongs in try-with-resources.
     */
    public static final class Scope implements AutoCloseable {
        /**
         * Identity that the sendTo target must match; a packet addressed to any other player is
         * rejected.
         */
        private final UUID recipient;
        /**
         * Client-bound messages collected by sendTo, kept in send order.
         */
        private final List<Message> messages = new ArrayList<>();
        /**
         * Set only by captureScan; when non-null, sendToServer treats the scope as a scan and
         * requires every server-bound packet to pass this test.
         */
        private Predicate<Object> completion;
        /**
         * Last packet accepted by sendToServer in scan mode; null if none was sent.
         */
        private Object scanRequest;

        private Scope(UUID recipient) {
            // Checked before CURRENT is set, so a refused nested capture leaves the outer scope in
            // place.
            if (CURRENT.get() != null) throw new IllegalStateException("Nested old packet capture");
            this.recipient = recipient;
            CURRENT.set(this);
        }
        /**
         * Returns a copy, so later sends do not change a list already handed out.
         */
        public List<Message> messages() { return List.copyOf(messages); }
        public Object scanRequest() { return scanRequest; }
        /**
         * Only clears the thread-local; collected messages and the scan request stay readable
         * afterwards.
         */
        @Override public void close() { CURRENT.remove(); }
    }

    /**
     * Wire form of one packet: channel name, discriminator (0 to 255 when built by encode or
     * sendTo) and the bytes toBytes wrote.
     */
    public record Message(String channel, int discriminator, byte[] payload) {}
    /**
     * One registration; side holds the toString of the side object given to register, which the
     * lookups compare with "CLIENT" or "SERVER".
     */
    private record Handler(Object instance, Class<?> type, int discriminator, String side) {}
    private static final class Channel {
        final String name;
        final List<Handler> handlers = new ArrayList<>();
        /**
         * Built per channel name through NetworkRegistrationGuard.legacy and consulted on each
         * register call before the handler is stored.
         */
        final NetworkRegistrationGuard guard;
        Channel(String name) { this.name = name; this.guard = NetworkRegistrationGuard.legacy(name); }
    }

    /**
     * Keyed by the channel object's identity, not equals, so two channel objects with the same
     * name stay separate; the receive methods tell them apart by the class loader of the key's
     * class.
     */
    private static final Map<Object, Channel> CHANNELS =
            Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Open Scope of the calling thread, or null when none is open.
     */
    private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<>();

    private LegacyPackets() {}

    public static void channel(Object channel, String name) {
        // Announcing the same channel object again replaces its entry and drops the handlers
        // registered on it before.
        CHANNELS.put(channel, new Channel(name));
    }

    /**
     * Fails for a channel not first announced with channel(...). The guard sees the raw
     * discriminator, while the stored one keeps only its low eight bits: 300 is stored as 44 and
     * -1 as 255.
     */
    public static void register(Object channel, Object handler, Class<?> type,
                                int discriminator, Object side) {
        Channel registered = CHANNELS.get(channel);
        if (registered == null) {
            throw new IllegalStateException("Old network message " + type.getName()
                    + " registered on an unknown channel");
        }
        registered.guard.register(discriminator, type, side.toString());
        registered.handlers.add(new Handler(handler, type, discriminator & 0xff, side.toString()));
    }

    public static Scope capture(UUID recipient) {
        return new Scope(recipient);
    }

    public static Scope captureScan(UUID recipient, Predicate<Object> match) {
        Scope scope = new Scope(recipient);
        scope.completion = Objects.requireNonNull(match);
        return scope;
    }

    public static boolean sendToServer(Object channel, Object packet) throws Exception {
        // LegacyDeviceInput gets the first chance; only packets it does not take reach the scan
        // check.
        if (LegacyDeviceInput.send(channel, packet)) return true;
        Scope scope = CURRENT.get();
        // Without a scan scope the method returns false, telling the caller the packet was not
        // consumed.
        if (scope != null && scope.completion != null) {
            if (!scope.completion.test(packet)) {
                throw new UnsupportedOperationException("Unexpected packet during scan: "
                        + packet.getClass().getName());
            }
            // A later accepted packet in the same scope overwrites this one.
            scope.scanRequest = packet;
            return true;
        }
        return false;
    }

    /**
     * Serializes a packet for the given side without needing an open Scope.
     */
    public static Message encode(Object channel, Object packet, String side) throws Exception {
        Channel registered = Objects.requireNonNull(CHANNELS.get(channel),
                "Unregistered old network channel");
        // The handler must be registered with exactly the packet's runtime class; a subclass does
        // not match, and orElseThrow then throws NoSuchElementException.
        Handler binding = registered.handlers.stream()
                .filter(handler -> handler.side.equals(side) && handler.type == packet.getClass())
                .findFirst().orElseThrow();
        // Netty classes are resolved through the packet's loader so the buffer type matches the
        // one its toBytes method accepts.
        ClassLoader loader = packet.getClass().getClassLoader();
        Class<?> buffer = loader.loadClass("io.netty.buffer.ByteBuf");
        Object allocated = loader.loadClass("io.netty.buffer.Unpooled").getMethod("buffer").invoke(null);
        try {
            loader.loadClass("cpw.mods.fml.common.network.simpleimpl.IMessage")
                    .getMethod("toBytes", buffer).invoke(packet, allocated);
            int length = (int) buffer.getMethod("readableBytes").invoke(allocated);
            // The limit is 1,048,576 bytes; a payload of exactly that size is still accepted.
            if (length > 1_048_576) throw new IllegalArgumentException("Old packet exceeds host limit");
            byte[] payload = new byte[length];
            buffer.getMethod("readBytes", byte[].class).invoke(allocated, (Object) payload);
            return new Message(registered.name, binding.discriminator, payload);
        } finally {
            // Runs after success and failure alike, so the allocated buffer is always released.
            buffer.getMethod("release").invoke(allocated);
        }
    }

    /**
     * Returns false when no Scope is open, leaving the send to the caller; inside a Scope it
     * serializes with the CLIENT registration and queues the result instead of sending it.
     */
    public static boolean sendTo(Object channel, Object packet, Object target) throws Exception {
        Scope scope = CURRENT.get();
        if (scope == null) return false;
        ClassLoader loader = packet.getClass().getClassLoader();
        Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        // The object func_146103_bH returns for the target is asked for getId, and that value must
        // equal the scope's recipient.
        Object profile = playerType.getMethod("func_146103_bH").invoke(target);
        if (!scope.recipient.equals(profile.getClass().getMethod("getId").invoke(profile))) {
            throw new UnsupportedOperationException("Old item callback sent a packet to another player");
        }
        // The recipient check runs before the channel lookup, so a wrong target is rejected even
        // on an unknown channel.
        Channel registered = Objects.requireNonNull(CHANNELS.get(channel),
                "Unregistered old network channel");
        Handler binding = registered.handlers.stream()
                .filter(handler -> handler.side.equals("CLIENT") && handler.type == packet.getClass())
                .findFirst().orElseThrow();
        Class<?> buffer = loader.loadClass("io.netty.buffer.ByteBuf");
        Object allocated = loader.loadClass("io.netty.buffer.Unpooled").getMethod("buffer").invoke(null);
        try {
            loader.loadClass("cpw.mods.fml.common.network.simpleimpl.IMessage")
                    .getMethod("toBytes", buffer).invoke(packet, allocated);
            int length = (int) buffer.getMethod("readableBytes").invoke(allocated);
            if (length > 1_048_576) throw new IllegalArgumentException("Old client packet exceeds host limit");
            byte[] payload = new byte[length];
            buffer.getMethod("readBytes", byte[].class).invoke(allocated, (Object) payload);
            scope.messages.add(new Message(registered.name, binding.discriminator, payload));
            return true;
        } finally {
            buffer.getMethod("release").invoke(allocated);
        }
    }

    /**
     * Runs inside services.items().inLegacy. The channel is chosen by name among keys whose class
     * came from services.loader(), and the handler by CLIENT side and masked discriminator, so a
     * Message produced by sendTo is matched again here.
     */
    public static void receiveClient(LegacyServices services, Message message) throws Exception {
        services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Channel channel = CHANNELS.entrySet().stream()
                    .filter(entry -> entry.getKey().getClass().getClassLoader() == loader
                            && entry.getValue().name.equals(message.channel()))
                    .map(Map.Entry::getValue).findFirst().orElseThrow();
            Handler handler = channel.handlers.stream()
                    .filter(candidate -> candidate.side.equals("CLIENT")
                            && candidate.discriminator == message.discriminator())
                    .findFirst().orElseThrow();
            Class<?> buffer = loader.loadClass("io.netty.buffer.ByteBuf");
            Object incoming = loader.loadClass("io.netty.buffer.Unpooled")
                    .getMethod("wrappedBuffer", byte[].class).invoke(null, (Object) message.payload());
            try {
                // Packet types need a public no-argument constructor, the only one
                // getConstructor() finds.
                Object packet = handler.type.getConstructor().newInstance();
                Class<?> iMessage = loader.loadClass("cpw.mods.fml.common.network.simpleimpl.IMessage");
                iMessage.getMethod("fromBytes", buffer).invoke(packet, incoming);
                Class<?> context = loader.loadClass("cpw.mods.fml.common.network.simpleimpl.MessageContext");
                Class<?> side = loader.loadClass("cpw.mods.fml.relauncher.Side");
                // MessageContext is built through its declared (INetHandler, Side) constructor,
                // with a null net handler and Side.CLIENT.
                Constructor<?> constructor = context.getDeclaredConstructor(
                        loader.loadClass("net.minecraft.network.INetHandler"), side);
                constructor.setAccessible(true);
                Object contextInstance = constructor.newInstance(null, side.getField("CLIENT").get(null));
                Object response = loader.loadClass(
                        "cpw.mods.fml.common.network.simpleimpl.IMessageHandler")
                        .getMethod("onMessage", iMessage, context)
                        .invoke(handler.instance, packet, contextInstance);
                // Handlers must return null here; a reply is rejected only after onMessage has
                // already run.
                if (response != null) {
                    throw new UnsupportedOperationException(
                            "Old client handler needs a server reply bridge");
                }
                return null;
            } finally {
                // Releases the wrapping buffer whether decoding or the handler succeeded or threw.
                buffer.getMethod("release").invoke(incoming);
            }
        });
    }

    /**
     * Policies per legacy loader, in the order allowServer added them; weak keys let the entry of
     * an unreachable loader be dropped.
     */
    private static final Map<ClassLoader, List<ServerPolicy>> SERVER_POLICIES =
            new WeakHashMap<>();
    /**
     * Player whose packet receiveServer is handling on this thread; null outside that call.
     */
    private static final ThreadLocal<Object> SERVER_PLAYER = new ThreadLocal<>();

    /**
     * Returning true lets receiveServer run the packet's handler; the decoded packet, the player
     * and the device descriptor are all passed in.
     */
    public interface ServerPolicy {
        boolean prepare(Object packet, Object player,
                        LegacyDeviceContainers.Descriptor descriptor) throws Exception;
    }

    public static void allowServer(ClassLoader loader, ServerPolicy policy) {
        SERVER_POLICIES.computeIfAbsent(loader, key -> new ArrayList<>()).add(policy);
    }

    /**
     * Returns the player of the running receiveServer only when its field_70170_p is the given
     * world object and its func_70005_c_ result equals username; otherwise null, including for a
     * null username.
     */
    public static Object serverPlayer(Object world, String username) throws Exception {
        Object player = SERVER_PLAYER.get();
        if (player == null || username == null) return null;
        Class<?> entity = player.getClass().getClassLoader()
                .loadClass("net.minecraft.entity.Entity");
        if (entity.getField("field_70170_p").get(player) != world) return null;
        return username.equals(player.getClass().getMethod("func_70005_c_").invoke(player))
                ? player : null;
    }

    /**
     * Works like serverPlayer but compares the result of func_145782_y with entityId.
     */
    public static Object serverEntity(Object world, int entityId) throws Exception {
        Object player = SERVER_PLAYER.get();
        if (player == null) return null;
        Class<?> entity = player.getClass().getClassLoader()
                .loadClass("net.minecraft.entity.Entity");
        return entity.getField("field_70170_p").get(player) == world
                && (int) entity.getMethod("func_145782_y").invoke(player) == entityId
                ? player : null;
    }

    /**
     * Decodes a device packet from a client and runs its SERVER handler for player. Order matters:
     * decode and check the bytes, ask the policies, and only then swap in the world and player for
     * the duration of onMessage.
     */
    public static void receiveServer(LegacyServices services, Message message,
            Object player, LegacyDeviceContainers.Descriptor descriptor) throws Exception {
        ClassLoader loader = services.loader();
        Channel channel = CHANNELS.entrySet().stream()
                .filter(entry -> entry.getKey().getClass().getClassLoader() == loader
                        && entry.getValue().name.equals(message.channel()))
                .map(Map.Entry::getValue).findFirst().orElseThrow();
        Handler binding = channel.handlers.stream()
                .filter(candidate -> candidate.side.equals("SERVER")
                        && candidate.discriminator == message.discriminator())
                .findFirst().orElseThrow();
        Class<?> buffer = loader.loadClass("io.netty.buffer.ByteBuf");
        Class<?> messageType = loader.loadClass("cpw.mods.fml.common.network.simpleimpl.IMessage");
        Object incoming = loader.loadClass("io.netty.buffer.Unpooled")
                .getMethod("wrappedBuffer", byte[].class)
                .invoke(null, (Object) message.payload());
        Object packet;
        try {
            packet = binding.type.getConstructor().newInstance();
            messageType.getMethod("fromBytes", buffer).invoke(packet, incoming);
            // fromBytes must consume the whole payload: a 10-byte payload whose fromBytes reads 8
            // leaves 2 and is rejected.
            int remaining = (int) buffer.getMethod("readableBytes").invoke(incoming);
            if (remaining != 0) throw new IllegalArgumentException("Trailing device packet data");
        } finally {
            // The buffer is released before the policies run, since the decoded packet no longer
            // needs it.
            buffer.getMethod("release").invoke(incoming);
        }
        boolean allowed = false;
        // The first policy returning true ends the loop; with no policies registered for the
        // loader, every packet is refused.
        for (ServerPolicy policy : SERVER_POLICIES.getOrDefault(loader, List.of())) {
            if (policy.prepare(packet, player, descriptor)) { allowed = true; break; }
        }
        if (!allowed) {
            throw new IllegalArgumentException("Unsupported original device packet: "
                    + binding.type.getName());
        }

        // Temporarily register the player's world with DimensionManager while the handler runs.
        Object world = loader.loadClass("net.minecraft.entity.Entity").getField("field_70170_p").get(player);
        Object worldProvider = loader.loadClass("net.minecraft.world.World").getField("field_73011_w").get(world);
        int dimension = worldProvider.getClass().getField("field_76574_g").getInt(worldProvider);
        Field worldMap = loader.loadClass("net.minecraftforge.common.DimensionManager")
                .getDeclaredField("worlds");
        worldMap.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Integer, Object> worlds = (Map<Integer, Object>) worldMap.get(null);
        // put returns the world previously mapped for this dimension, or null, which the finally
        // block uses to restore the map exactly.
        Object originalWorld = worlds.put(dimension, world);
        // The earlier value is kept so a nested receiveServer on this thread restores the outer
        // player rather than clearing it.
        Object previousPlayer = SERVER_PLAYER.get();
        SERVER_PLAYER.set(player);
        try {
            // The net handler is allocated without running its constructor; only the player field is set.
            Class<?> netHandlerType = loader.loadClass("net.minecraft.network.NetHandlerPlayServer");
            // allocateInstance is reached through the Unsafe singleton by reflection.
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Object netHandler = unsafe.getClass().getMethod("allocateInstance", Class.class)
                    .invoke(unsafe, netHandlerType);
            netHandlerType.getField("field_147369_b").set(netHandler, player);
            Class<?> contextType = loader.loadClass(
                    "cpw.mods.fml.common.network.simpleimpl.MessageContext");
            Class<?> sideType = loader.loadClass("cpw.mods.fml.relauncher.Side");
            Constructor<?> constructor = contextType.getDeclaredConstructor(
                    loader.loadClass("net.minecraft.network.INetHandler"), sideType);
            constructor.setAccessible(true);
            Object response = loader.loadClass(
                    "cpw.mods.fml.common.network.simpleimpl.IMessageHandler")
                    .getMethod("onMessage", messageType, contextType)
                    .invoke(binding.instance, packet,
                            constructor.newInstance(netHandler, sideType.getField("SERVER").get(null)));
            if (response != null) {
                throw new UnsupportedOperationException(
                        "Original device packet returned an unsupported reply");
            }
        } finally {
            // Restores the dimension entry and the player even when the handler or the reply check
            // throws.
            if (originalWorld == null) worlds.remove(dimension); else worlds.put(dimension, originalWorld);
            if (previousPlayer == null) SERVER_PLAYER.remove(); else SERVER_PLAYER.set(previousPlayer);
        }
    }
}
