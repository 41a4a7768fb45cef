package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

/** A host player's item use run by the original 1.7.10 item on one lasting legacy player per (world, player). */
public final class LegacyItemUse {
    public record Scan(byte type, int id, int meta, int entityId, String phenomena) {}
    public record Result(boolean used, int useDuration, String prompt, List<LegacyPackets.Message> messages,
                         List<String> feedback) {}
    public record AppliedScan(boolean accepted, byte[] data, List<LegacyPackets.Message> messages) {}

    private final LegacyServices services;
    private final ClassLoader loader;
    private final Class<?> worldType, entityType, playerType, itemType, stackType;
    private final Field inventory, current, inUse, inUseCount;
    /**
     * Keyed weakly by world, then by placer id: one legacy player per pair is reused across calls,
     * so its inventory and persisted data carry over between them.
     */
    private final Map<Object, Map<UUID, Object>> actors = new WeakHashMap<>();

    /**
     * Every legacy class and field is resolved once here, so a missing name fails construction
     * instead of a later item use.
     */
    public LegacyItemUse(LegacyServices services) throws Exception {
        this.services = services;
        loader = services.loader();
        worldType = loader.loadClass("net.minecraft.world.World");
        entityType = loader.loadClass("net.minecraft.entity.Entity");
        playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        itemType = loader.loadClass("net.minecraft.item.Item");
        stackType = loader.loadClass("net.minecraft.item.ItemStack");
        inventory = playerType.getField("field_71071_by");
        current = loader.loadClass("net.minecraft.entity.player.InventoryPlayer").getField("field_70461_c");
        // These two are looked up as declared fields and opened, because getField finds only
        // public members. Item use reads and resets them directly.
        inUse = playerType.getDeclaredField("field_71074_e");
        inUse.setAccessible(true);
        inUseCount = playerType.getDeclaredField("field_71072_f");
        inUseCount.setAccessible(true);
    }

    /** The lasting legacy player of (world, placer id), moved to the placer and holding {@code held} (if given). */
    public Object clientActor(Object world, LegacyTiles.Placer placer, LegacyClientData.Stack held) throws Exception {
        return services.items().inLegacy(() -> {
            boolean client = client(world);
            // inLegacy holds the client data lock, which also guards this cache.
            // Each player holds its world, so a weak key alone never clears: players of unbound worlds are dropped here.
            actors.keySet().removeIf(known -> services.worlds().host(known) == null);
            Map<UUID, Object> players = actors.computeIfAbsent(world, key -> new HashMap<>());
            Object actor = players.get(placer.id());
            // A new player is built already holding held. Only a player that is already known has
            // to be moved, updated and re-equipped.
            if (actor == null) {
                actor = services.tiles().actor(world, placer, held);
                players.put(placer.id(), actor);
            } else {
                // setLocationAndAngles adds the player's yOffset (1.62 on a client world) to y itself.
                entityType.getMethod("func_70012_b", double.class, double.class, double.class, float.class, float.class)
                        .invoke(actor, placer.x(), placer.y(), placer.z(), placer.yaw(), placer.pitch());
                entityType.getMethod("func_70095_a", boolean.class).invoke(actor, placer.sneaking());
                Object capabilities = playerType.getField("field_71075_bZ").get(actor);
                capabilities.getClass().getField("field_75098_d").setBoolean(capabilities, placer.creative());
                // A client player carries a second sneaking flag on its field_71158_b object. It
                // is kept equal to the entity's flag.
                if (client) {
                    Object input = actor.getClass().getField("field_71158_b").get(actor);
                    input.getClass().getField("field_78899_d").setBoolean(input, placer.sneaking());
                }
                // A null held leaves whatever the player already has in the selected slot.
                if (held != null) {
                    Object slots = inventory.get(actor);
                    slots.getClass().getMethod("func_70299_a", int.class, stackType)
                            .invoke(slots, current.getInt(slots), services.items().materialize(held));
                }
            }
            // On a client world the actor is stored as field_71439_g of the func_71410_x instance,
            // so legacy code that reads that field sees this player.
            if (client) {
                Class<?> minecraft = loader.loadClass("net.minecraft.client.Minecraft");
                minecraft.getField("field_71439_g").set(minecraft.getMethod("func_71410_x").invoke(null), actor);
            }
            return actor;
        });
    }

    /** Packets re-sending the player's legacy state (the registered player state hooks). */
    public List<LegacyPackets.Message> sync(Object world, LegacyTiles.Placer placer) throws Exception {
        return services.items().inLegacy(() -> {
            // clientActor enters inLegacy again from inside it, so inLegacy must allow the same
            // thread to enter twice.
            Object actor = clientActor(world, placer, null);
            // Only the packets sent during synchronize are captured and returned.
            try (LegacyPackets.Scope packets = LegacyPackets.capture(placer.id())) {
                services.playerState().synchronize(actor);
                return packets.messages();
            }
        });
    }

    public void loadPersisted(Object world, LegacyTiles.Placer placer, byte[] data) throws Exception {
        // Null or empty data leaves the player's current persisted data as it is.
        if (data != null && data.length != 0) services.playerData().write(clientActor(world, placer, null), data);
    }

    public byte[] savePersisted(Object world, LegacyTiles.Placer placer) throws Exception {
        return services.playerData().read(clientActor(world, placer, null));
    }

    /** Item.onItemRightClick on the held stack; the returned stack replaces it in the selected slot. */
    public Result rightClick(Object world, LegacyTiles.Placer placer, LegacyClientData.Stack held) throws Exception {
        return services.items().inLegacy(() -> {
            Object actor = clientActor(world, placer, held);
            Object slots = inventory.get(actor);
            Object stack = held(actor);
            Object item = stackType.getMethod("func_77973_b").invoke(stack);
            LegacyClientData.Stack before = services.items().snapshot(stack);
            // Any use in progress is cleared first, so that using below reflects only what this
            // right click started.
            inUse.set(actor, null);
            inUseCount.setInt(actor, 0);
            Object result;
            List<LegacyPackets.Message> messages;
            List<String> feedback;
            // Resources close in reverse order: chat and packet capture end before the world state
            // entered here is left.
            try (AutoCloseable ignored = enter(world);
                 LegacyPackets.Scope packets = LegacyPackets.capture(placer.id());
                 LegacyBlockLogic.ChatCapture chat = new LegacyBlockLogic.ChatCapture()) {
                result = itemType.getMethod("func_77659_a", stackType, worldType, playerType).invoke(item, stack, world, actor);
                messages = packets.messages();
                feedback = chat.messages();
            }
            // A stack used up to size 0 or below is stored as an empty slot (null), and after is
            // then null too.
            if (result != null && stackType.getField("field_77994_a").getInt(result) <= 0) result = null;
            slots.getClass().getMethod("func_70299_a", int.class, stackType).invoke(slots, current.getInt(slots), result);
            boolean using = inUse.get(actor) != null;
            LegacyClientData.Stack after = result == null ? null : services.items().snapshot(result);
            // held must not be null here, because its key selects the scanner.
            var scanner = services.scanners().forItem(held.key());
            // The click counts as used if a use started, the held stack changed, or any packet or
            // chat line came out. The use duration is 0 unless a use started.
            return new Result(using || !Objects.equals(before, after) || !messages.isEmpty() || !feedback.isEmpty(),
                    using ? inUseCount.getInt(actor) : 0,
                    scanner.isPresent() ? scanner.get().prompt(item) : null, messages, feedback);
        });
    }

    /** Item.getMaxItemUseDuration of the stack. */
    public int useDuration(LegacyClientData.Stack held) throws Exception {
        return services.items().inLegacy(() -> {
            Object stack = services.items().materialize(held);
            return (Integer) itemType.getMethod("func_77626_a", stackType)
                    .invoke(stackType.getMethod("func_77973_b").invoke(stack), stack);
        });
    }

    /**
     * Item.onUsingTick with {@code remaining} ticks left. With a scanner registered for the item, the packet it
     * would send to the server at completion is intercepted and returned as a Scan; otherwise null.
     */
    public Scan usingTick(Object world, LegacyTiles.Placer placer, LegacyClientData.Stack held, int remaining) throws Exception {
        // The scanner is looked up before the lock is taken. held must not be null, and a missing
        // scanner gives null.
        var scanner = services.scanners().forItem(held.key()).orElse(null);
        return services.items().inLegacy(() -> {
            Object actor = clientActor(world, placer, held);
            Object stack = held(actor);
            // The stack is marked in use with remaining ticks left, which is the state the item's
            // using tick runs against.
            inUse.set(actor, stack);
            inUseCount.setInt(actor, remaining);
            Object request;
            // With a scanner, the completion packet is intercepted as a scan request. Without one,
            // packets are captured and dropped, and scanRequest must stay null, because scanner is
            // null below.
            try (AutoCloseable ignored = enter(world);
                 LegacyPackets.Scope packets = scanner == null ? LegacyPackets.capture(placer.id())
                         : LegacyPackets.captureScan(placer.id(), scanner::completion)) {
                itemType.getMethod("onUsingTick", stackType, playerType, int.class)
                        .invoke(stackType.getMethod("func_77973_b").invoke(stack), stack, actor, remaining);
                request = packets.scanRequest();
            }
            return request == null ? null : scanner.read(request);
        });
    }

    /** Item.onPlayerStoppedUsing with {@code timeLeft}; the player then uses nothing. */
    public void release(Object world, LegacyTiles.Placer placer, LegacyClientData.Stack held, int timeLeft) throws Exception {
        services.items().inLegacy(() -> {
            Object actor = clientActor(world, placer, held);
            Object stack = held(actor);
            try (AutoCloseable ignored = enter(world)) {
                itemType.getMethod("func_77615_a", stackType, worldType, playerType, int.class)
                        .invoke(stackType.getMethod("func_77973_b").invoke(stack), stack, world, actor, timeLeft);
            } finally {
                inUse.set(actor, null);
                inUseCount.setInt(actor, 0);
            }
            return null;
        });
    }

    /**
     * Completes a scan the client reported, through the item's scanner, on the player restored from {@code prior}
     * (when given); returns the player's persisted data afterwards and the packets re-sending its state.
     * The prefix is not forwarded: {@link LegacyHeldScanners.Scanner#complete} takes none.
     */
    public AppliedScan applyScan(Object world, LegacyTiles.Placer placer, LegacyClientData.Stack held, Scan scan,
                                 String prefix, byte[] prior) throws Exception {
        // A missing scanner throws here, before the lock is taken or the player is touched.
        var scanner = services.scanners().forItem(held.key())
                .orElseThrow(() -> new IllegalArgumentException("No held scanner for " + held.key()));
        return services.items().inLegacy(() -> {
            Object actor = clientActor(world, placer, held);
            // prior is written after the player exists. Null or empty prior keeps the player's
            // current data.
            loadPersisted(world, placer, prior);
            Object stack = held(actor);
            boolean accepted;
            try (AutoCloseable ignored = enter(world)) {
                accepted = scanner.complete(stackType.getMethod("func_77973_b").invoke(stack), stack, world, scan, placer.name());
            }
            // Data is saved and state re-sent only after complete has run, so both reflect the
            // scan.
            return new AppliedScan(accepted, savePersisted(world, placer), sync(world, placer));
        });
    }

    private Object held(Object actor) throws Exception {
        Object slots = inventory.get(actor);
        Object stack = slots.getClass().getMethod("func_70448_g").invoke(slots);
        // Every item call here needs a stack in the selected slot.
        if (stack == null) throw new IllegalStateException("Legacy player holds nothing");
        return stack;
    }

    private boolean client(Object world) throws Exception {
        return worldType.getField("field_72995_K").getBoolean(world);
    }

    // Server-side legacy state (e.g. per-player knowledge) is swapped in by the player state hooks.
    private AutoCloseable enter(Object world) throws Exception {
        // A client world needs no swap, so an empty close is returned.
        return client(world) ? () -> { } : services.playerState().enter(world);
    }
}
