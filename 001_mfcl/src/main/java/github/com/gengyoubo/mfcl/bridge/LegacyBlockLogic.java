/*
 * Runs legacy Block and TileEntity hooks by reflection, wrapping every call in the item service's
 * inLegacy scope. A block is looked up by its string key in the legacy registry on each call. A
 * per-thread message list lets chat output from legacy code be collected while an activation or a
 * ChatCapture is in progress. Activation builds a legacy player around the supplied inventory,
 * invokes the block, then reads the inventory back as snapshots.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Executes legacy Block hooks through the legacy runtime. */
public final class LegacyBlockLogic {
    /**
     * Per-thread list of captured chat text; null means no capture is active, so chat returns
     * false.
     */
    private static final ThreadLocal<List<String>> MESSAGES = new ThreadLocal<>();
    private final LegacyServices services;
    private final Class<?> blockType;
    private final Class<?> worldType;
    private final Class<?> tileType;
    private final Object registry;

    /**
     * The previous list is read in a field initializer before the constructor installs the new
     * one. close restores it, so nested captures must be closed in reverse order.
     */
    public static final class ChatCapture implements AutoCloseable {
        private final List<String> previous = MESSAGES.get();
        private final List<String> messages = new ArrayList<>();
        public ChatCapture() { MESSAGES.set(messages); }
        public List<String> messages() { return List.copyOf(messages); }
        @Override public void close() {
            if (previous == null) MESSAGES.remove();
            else MESSAGES.set(previous);
        }
    }
    /**
     * inventory has one entry per input slot in the same order, with null for empty or spent
     * stacks.
     */
    public record Activation(boolean handled, List<LegacyClientData.Stack> inventory,
            List<String> messages, LegacyDeviceContainers.Open device) {}

    /** Records the text of a chat component while a capture is active; returns whether it was recorded. */
    public static boolean chat(Object component) throws Exception {
        List<String> messages = MESSAGES.get();
        if (messages == null) return false;
        // Loads the chat interface through the component's own loader, so the method lookup
        // matches the legacy class.
        Class<?> type = component.getClass().getClassLoader()
                .loadClass("net.minecraft.util.IChatComponent");
        messages.add((String) type.getMethod("func_150260_c").invoke(component));
        return true;
    }

    public LegacyBlockLogic(LegacyServices services) throws Exception {
        this.services = services;
        ClassLoader loader = services.loader();
        blockType = loader.loadClass("net.minecraft.block.Block");
        worldType = loader.loadClass("net.minecraft.world.World");
        tileType = loader.loadClass("net.minecraft.tileentity.TileEntity");
        // Static registry instance read once at construction and reused for every key lookup.
        registry = blockType.getField("field_149771_c").get(null);
    }

    private Object block(String key) throws Exception {
        return registry.getClass().getMethod("func_82594_a", String.class).invoke(registry, key);
    }

    /** Runs one legacy TileEntity update. */
    public boolean tick(Object tile) throws Exception {
        // The checks short-circuit, so a null tile returns false before any reflection. Entity
        // queries are begun before the update, motion is committed only if the update returns
        // normally, and the queries are cleared in every case.
        return services.items().inLegacy(() -> {
            if (tile == null
                    || (Boolean) tileType.getMethod("func_145837_r").invoke(tile)
                    || !(Boolean) tileType.getMethod("canUpdate").invoke(tile)) return false;
            Object world = tileType.getMethod("func_145831_w").invoke(tile);
            LegacyWorlds.beginEntityQueries(world);
            try {
                tileType.getMethod("func_145845_h").invoke(tile);
                LegacyWorlds.commitEntityMotion(world);
                return true;
            } finally {
                LegacyWorlds.clearEntityQueries(world);
            }
        });
    }

    /** Runs one legacy block event callback. */
    public boolean event(String key, Object world, int x, int y, int z, int eventId, int eventData) throws Exception {
        return services.items().inLegacy(() -> (Boolean) blockType
                .getMethod("func_149696_a", worldType, int.class, int.class, int.class, int.class, int.class)
                .invoke(block(key), world, x, y, z, eventId, eventData));
    }

    public boolean providesPower(String key) throws Exception {
        return services.items().inLegacy(() -> (Boolean) blockType.getMethod("func_149744_f").invoke(block(key)));
    }

    public boolean hasComparator(String key) throws Exception {
        return services.items().inLegacy(() -> (Boolean) blockType.getMethod("func_149740_M").invoke(block(key)));
    }

    public int comparator(String key, Object world, int x, int y, int z) throws Exception {
        // The trailing int argument is always passed as zero.
        return services.items().inLegacy(() -> (Integer) blockType
                .getMethod("func_149736_g", worldType, int.class, int.class, int.class, int.class)
                .invoke(block(key), world, x, y, z, 0));
    }

    /** Evaluates direct or weak redstone signal on an isolated snapshot scene. */
    public int signal(String key, LegacyBlockRendering.View view, int side, boolean direct) throws Exception {
        // The scene is built from the view with the block at the origin, so the query uses 0, 0, 0
        // and the scene is closed after the call.
        return services.items().inLegacy(() -> {
            try (LegacyBlockScene scene = new LegacyBlockScene(services, view)) {
                return (Integer) blockType
                        .getMethod(direct ? "func_149748_c" : "func_149709_b",
                                services.loader().loadClass("net.minecraft.world.IBlockAccess"),
                                int.class, int.class, int.class, int.class)
                        .invoke(block(key), scene.world(), 0, 0, 0, side);
            }
        });
    }

    /**
     * Slots are copied by index into the legacy inventory; a null entry leaves that slot empty.
     */
    public Activation activate(String key, Object world, int x, int y, int z,
            LegacyTiles.Placer placer, List<LegacyClientData.Stack> inventory,
            int selected, int face, float localX, float localY, float localZ) throws Exception {
        return services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
            Class<?> inventoryType = loader.loadClass("net.minecraft.entity.player.InventoryPlayer");
            Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
            Object player = services.tiles().actor(world, placer, null);
            Object legacyInventory = playerType.getField("field_71071_by").get(player);
            for (int i = 0; i < inventory.size(); i++) {
                inventoryType.getMethod("func_70299_a", int.class, stackType)
                        .invoke(legacyInventory, i, inventory.get(i) == null ? null
                                : services.items().materialize(inventory.get(i)));
            }
            inventoryType.getField("field_70461_c").setInt(legacyInventory, selected);
            Object container = loader.loadClass("net.minecraft.inventory.ContainerPlayer")
                    .getConstructor(inventoryType, boolean.class, playerType)
                    .newInstance(legacyInventory, false, player);
            // The same new ContainerPlayer is assigned to both player container fields.
            playerType.getField("field_71069_bz").set(player, container);
            playerType.getField("field_71070_bA").set(player, container);
            ArrayList<String> messages = new ArrayList<>();
            // Installs a fresh message list directly; the finally removes it outright, so no
            // capture is left active on this thread afterwards, even one that was active before.
            MESSAGES.set(messages);
            boolean handled;
            LegacyDeviceContainers.Open device;
            try (LegacyDeviceContainers.Capture opened = LegacyDeviceContainers.capture(services)) {
                handled = (Boolean) blockType.getMethod("func_149727_a",
                        worldType, int.class, int.class, int.class,
                        playerType, int.class, float.class, float.class, float.class)
                        .invoke(block(key), world, x, y, z, player, face, localX, localY, localZ);
                device = opened.opened();
            } finally {
                MESSAGES.remove();
            }
            // Reads back as many slots as were supplied. A stack whose count dropped to zero or
            // below, such as a one-item stack that was consumed, is reported as null.
            ArrayList<LegacyClientData.Stack> mutated = new ArrayList<>();
            for (int i = 0; i < inventory.size(); i++) {
                Object stack = inventoryType.getMethod("func_70301_a", int.class).invoke(legacyInventory, i);
                mutated.add(stack == null || stackType.getField("field_77994_a").getInt(stack) <= 0
                        ? null : services.items().snapshot(stack));
            }
            return new Activation(handled, mutated, List.copyOf(messages), device);
        });
    }

    /** Runs one scheduled legacy Block.updateTick callback. */
    public void scheduled(String key, Object world, int x, int y, int z) throws Exception {
        // Passes the world's own Random field, read by reflection, into the scheduled update; the
        // null return only satisfies the callable.
        services.items().inLegacy(() -> {
            blockType.getMethod("func_149674_a", worldType, int.class, int.class, int.class, Random.class)
                    .invoke(block(key), world, x, y, z,
                            worldType.getField("field_73012_v").get(world));
            return null;
        });
    }
}
