/*
 * Intercepts legacy GUI-open calls during a device activation and records what would open instead
 * of opening it. A thread-local Capture created by capture() must be active for openGui and
 * openInventory to act; with none active they return false. Each records an Open holding a
 * Descriptor, the server-side container and the player, and clientGui later rebuilds the matching
 * client screen from a Descriptor. A separate thread-local DropSink installed by withDrops
 * receives entities passed to drop. Closing a Capture frees the thread for the next capture()
 * call.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class LegacyDeviceContainers {
    /**
     * For inventory opens, mod is "" and id is 0. Otherwise they hold the owning mod id and the
     * GUI id.
     */
    public record Descriptor(String mod, int id, int x, int y, int z, boolean inventory) {
    }
    public record Open(Descriptor descriptor, Object container, Object player) {
    }
    @FunctionalInterface
    public interface DropSink {
        void accept(Object entity) throws Exception;
    }
    private static final ThreadLocal<Capture> CURRENT = new ThreadLocal<>();
    private static final ThreadLocal<DropSink> DROPS = new ThreadLocal<>();
    /**
     * The previous sink is restored in finally, so nested calls unwind correctly even on
     * exceptions. The thread-local is removed entirely when none was set before.
     */
    public static <T> T withDrops(DropSink sink, Callable<T> action) throws Exception {
        DropSink previous = DROPS.get();
        DROPS.set(sink);
        try {
            return action.call();
        } finally {
            if (previous == null) {
                DROPS.remove();
            } else {
                DROPS.set(previous);
            }
        }
    }
    /**
     * Returns false when no sink is installed, telling the caller nothing took the entity.
     * Exceptions thrown by the sink propagate.
     */
    public static boolean drop(Object entity) throws Exception {
        DropSink sink = DROPS.get();
        if (sink == null) return false;
        sink.accept(entity);
        return true;
    }
    /**
     * The opened field stays null until an open call records something. A later open on the same
     * capture overwrites it.
     */
    public static final class Capture implements AutoCloseable {
        final LegacyServices services;
        Open opened;
        private Capture(LegacyServices services) {
            this.services = services;
        }
        public Open opened() {
            return opened;
        }
        @Override
        public void close() {
            CURRENT.remove();
        }
    }
    private LegacyDeviceContainers() {
    }
    /**
     * Only one capture per thread at a time. A second call before close throws
     * IllegalStateException.
     */
    public static Capture capture(LegacyServices services) {
        if (CURRENT.get() != null) throw new IllegalStateException("Nested device activation");
        Capture capture = new Capture(services);
        CURRENT.set(capture);
        return capture;
    }

    private static Object registry(ClassLoader loader) throws Exception {
        return loader.loadClass("cpw.mods.fml.common.network.NetworkRegistry")
                .getField("INSTANCE").get(null);
    }

    /**
     * Returns true whenever a capture is active, including for client worlds and when no container
     * is produced, so the caller treats the request as handled. Only a non-null container is
     * recorded. A mod object with no owning container throws IllegalArgumentException.
     */
    public static boolean openGui(Object player, Object mod, int id, Object world,
                                  int x, int y, int z) throws Exception {
        Capture capture = CURRENT.get();
        if (capture == null) return false;
        ClassLoader loader = capture.services.loader();
        // Client-side worlds open nothing here
        if (loader.loadClass("net.minecraft.world.World").getField("field_72995_K")
                .getBoolean(world)) return true;
        Object common = loader.loadClass("cpw.mods.fml.common.FMLCommonHandler")
                .getMethod("instance").invoke(null);
        Object owner = common.getClass().getMethod("findContainerFor", Object.class)
                .invoke(common, mod);
        if (owner == null) throw new IllegalArgumentException(
                "No original mod owns the GUI request");
        Class<?> ownerType = loader.loadClass("cpw.mods.fml.common.ModContainer");
        Object container = registry(loader).getClass().getMethod("getRemoteGuiContainer",
                ownerType, loader.loadClass("net.minecraft.entity.player.EntityPlayerMP"),
                        int.class, loader.loadClass("net.minecraft.world.World"), int.class,
                        int.class, int.class).invoke(registry(loader), owner, player, id, world,
                        x, y, z);
        if (container != null) capture.opened = new Open(new Descriptor((String)
                ownerType.getMethod("getModId").invoke(owner), id, x, y, z, false),
                container, player);
        return true;
    }

    /**
     * The chest container is built before the tile check. A non-tile inventory throws
     * UnsupportedOperationException, leaving the capture unchanged. The descriptor's coordinates
     * come from the tile's position fields.
     */
    public static boolean openInventory(Object player, Object inventory) throws Exception {
        Capture capture = CURRENT.get();
        if (capture == null) return false;
        ClassLoader loader = capture.services.loader();
        Class<?> inv = loader.loadClass("net.minecraft.inventory.IInventory");
        Object playerInventory = loader.loadClass("net.minecraft.entity.player.EntityPlayer")
                .getField("field_71071_by").get(player);
        Object container = loader.loadClass("net.minecraft.inventory.ContainerChest")
                .getConstructor(inv, inv).newInstance(playerInventory, inventory);
        Class<?> tileType = loader.loadClass("net.minecraft.tileentity.TileEntity");
        if (!tileType.isInstance(inventory)) {
            throw new UnsupportedOperationException(
                    "Inventory GUI needs a positioned original tile");
        }
        capture.opened = new Open(new Descriptor("", 0,
                tileType.getField("field_145851_c").getInt(inventory),
                tileType.getField("field_145848_d").getInt(inventory),
                tileType.getField("field_145849_e").getInt(inventory), true), container, player);
        return true;
    }

    /**
     * Inventory descriptors look up the tile at the stored coordinates and wrap it in a GuiChest
     * with the player's inventory. Other descriptors resolve the mod id through the indexed mod
     * list, so an unknown id passes a null owner to getLocalGuiContainer.
     */
    public static Object clientGui(LegacyServices services, Descriptor descriptor,
                                   Object player, Object world) throws Exception {
        ClassLoader loader = services.loader();
        if (descriptor.inventory()) {
            Object inventory = loader.loadClass("net.minecraft.world.World")
                    .getMethod("func_147438_o", int.class, int.class, int.class)
                    .invoke(world, descriptor.x(), descriptor.y(), descriptor.z());
            Object playerInventory = loader.loadClass("net.minecraft.entity.player.EntityPlayer")
                    .getField("field_71071_by").get(player);
            Class<?> inv = loader.loadClass("net.minecraft.inventory.IInventory");
            return loader.loadClass("net.minecraft.client.gui.inventory.GuiChest")
                    .getConstructor(inv, inv).newInstance(playerInventory, inventory);
        }
        Object fml = loader.loadClass("cpw.mods.fml.common.Loader")
                .getMethod("instance").invoke(null);
        @SuppressWarnings("unchecked")
        Map<String, Object> mods = (Map<String, Object>)
                fml.getClass().getMethod("getIndexedModList").invoke(fml);
        Object owner = mods.get(descriptor.mod());
        return registry(loader).getClass().getMethod("getLocalGuiContainer",
                loader.loadClass("cpw.mods.fml.common.ModContainer"),
                loader.loadClass("net.minecraft.entity.player.EntityPlayer"), int.class,
                loader.loadClass("net.minecraft.world.World"), int.class, int.class,
                int.class).invoke(registry(loader), owner, player, descriptor.id(), world,
                descriptor.x(), descriptor.y(), descriptor.z());
    }

    /**
     * Reads the container's public field_75151_b as a list.
     */
    public static List<?> slots(Object container) throws Exception {
        return (List<?>) container.getClass().getField("field_75151_b")
                .get(container);
    }
}
