/*
 * Bridges to a legacy game runtime loaded by a separate class loader, reaching it entirely through
 * reflection on its classes, fields and methods. The constructor resolves the block, tile, world
 * and NBT classes and the static block registry once, and every later block lookup goes through
 * that registry with a name round-trip check. Tiles are created and attached to a world position,
 * saved to and restored from byte arrays, invalidated, and read out as item stack snapshots, with
 * most calls wrapped in services.items().inLegacy. For placement hooks, actor assembles a player
 * object from a Placer without running its constructor.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class LegacyTiles {
    /**
     * Position and view angles of whoever placed a block; creative feeds the player capabilities
     * and sneaking feeds both the client movement input and the data watcher flag in actor.
     */
    public record Placer(UUID id, String name, double x, double y, double z, float yaw, float pitch, boolean creative, boolean sneaking) {
        /**
         * Defaults creative and sneaking to false.
         */
        public Placer(UUID id, String name, double x, double y, double z, float yaw, float pitch) {
            this(id, name, x, y, z, yaw, pitch, false, false);
        }
    }

    private final LegacyServices services;
    private final ClassLoader loader;
    private final Class<?> blockType, tileType, worldType, nbtType;
    /**
     * Read once from Block's static field; block() queries this same object on every lookup.
     */
    private final Object registry;

    /**
     * Throws if any class or the registry field cannot be found through the loader, so an instance
     * only exists with all of them resolved.
     */
    public LegacyTiles(LegacyServices services) throws Exception {
        this.services = services; loader = services.loader();
        blockType = loader.loadClass("net.minecraft.block.Block");
        tileType = loader.loadClass("net.minecraft.tileentity.TileEntity");
        worldType = loader.loadClass("net.minecraft.world.World");
        nbtType = loader.loadClass("net.minecraft.nbt.NBTTagCompound");
        registry = blockType.getField("field_149771_c").get(null);
    }

    private Object block(String name) throws Exception {
        // The returned object is turned back into a name and compared with equals, so a lookup
        // whose result does not map back to exactly the requested name throws instead of handing
        // an unrelated block to callers.
        Object block = registry.getClass().getMethod("func_82594_a", String.class).invoke(registry, name);
        if (!name.equals(registry.getClass().getMethod("func_148750_c", Object.class).invoke(registry, block)))
            throw new IllegalArgumentException("Unknown old block " + name);
        return block;
    }

    /**
     * Returns null when the block produces no tile; otherwise the tile is attached to the given
     * world position before it is returned.
     */
    public Object create(String oldBlock, int metadata, Object world, int x, int y, int z) throws Exception {
        return services.items().inLegacy(() -> {
            Object tile = blockType.getMethod("createTileEntity", worldType, int.class).invoke(block(oldBlock), world, metadata);
            if (tile != null) attach(tile, oldBlock, metadata, world, x, y, z);
            return tile;
        });
    }

    public void attach(Object tile, String oldBlock, int metadata, Object world, int x, int y, int z) throws Exception {
        // Guards against objects whose classes come from a different class loader, which the
        // reflective field writes below could not accept.
        if (!tileType.isInstance(tile) || !worldType.isInstance(world)) throw new IllegalArgumentException("Tile/world belongs to another runtime");
        // The world is handed over through func_145834_a before the coordinates, metadata and
        // block are written straight into public fields, and func_145829_t runs only after all of
        // them are set.
        tileType.getMethod("func_145834_a", worldType).invoke(tile, world);
        tileType.getField("field_145851_c").setInt(tile, x);
        tileType.getField("field_145848_d").setInt(tile, y);
        tileType.getField("field_145849_e").setInt(tile, z);
        tileType.getField("field_145847_g").setInt(tile, metadata);
        // The block is resolved by name again here, so attach also throws for an unknown name when
        // the tile was created elsewhere.
        tileType.getField("field_145854_h").set(tile, block(oldBlock));
        tileType.getMethod("func_145829_t").invoke(tile);
    }

    /**
     * Writes the tile into a fresh compound and returns the bytes from CompressedStreamTools; load
     * and snapshotInstance parse this same format.
     */
    public byte[] save(Object tile) throws Exception {
        return services.items().inLegacy(() -> {
            Object nbt = nbtType.getConstructor().newInstance();
            tileType.getMethod("func_145841_b", nbtType).invoke(tile, nbt);
            return (byte[]) loader.loadClass("net.minecraft.nbt.CompressedStreamTools").getMethod("func_74798_a", nbtType).invoke(null, nbt);
        });
    }

    public void load(Object tile, byte[] data) throws Exception {
        services.items().inLegacy(() -> {
            Class<?> tracker = loader.loadClass("net.minecraft.nbt.NBTSizeTracker");
            // The size tracker is constructed with 1L << 23, which is 8,388,608.
            Object nbt = loader.loadClass("net.minecraft.nbt.CompressedStreamTools").getMethod("func_152457_a", byte[].class, tracker).invoke(null, data, tracker.getConstructor(long.class).newInstance(1L << 23));
            tileType.getMethod("func_145839_a", nbtType).invoke(tile, nbt); return null;
        });
    }

    /**
     * Only chooses the object to restore into; the data is not read into it here, so callers still
     * need load afterwards.
     */
    public Object snapshotInstance(Object previous, byte[] data) throws Exception {
        return services.items().inLegacy(() -> {
            Class<?> tracker = loader.loadClass("net.minecraft.nbt.NBTSizeTracker");
            Object nbt = loader.loadClass("net.minecraft.nbt.CompressedStreamTools").getMethod("func_152457_a", byte[].class, tracker).invoke(null, data, tracker.getConstructor(long.class).newInstance(1L << 23));
            String id = (String) nbtType.getMethod("func_74779_i", String.class).invoke(nbt, "id");
            Field field = tileType.getDeclaredField("field_145855_i"); field.setAccessible(true);
            // Maps the saved id string through the private static class map on TileEntity; an id
            // missing from the map throws.
            Class<?> type = (Class<?>) ((Map<?, ?>) field.get(null)).get(id);
            if (type == null) throw new IllegalArgumentException("Unknown saved legacy tile " + id);
            // previous is reused only when its class is exactly the mapped class, so a subclass or
            // null leads to a new instance through the public no-argument constructor.
            return previous != null && previous.getClass() == type ? previous : type.getConstructor().newInstance();
        });
    }

    public void invalidate(Object tile) throws Exception {
        services.items().inLegacy(() -> { tileType.getMethod("func_145843_s").invoke(tile); return null; });
    }

    /**
     * Writes the field directly, outside inLegacy and without checking which runtime the tile
     * belongs to.
     */
    public void metadata(Object tile, int metadata) throws Exception {
        tileType.getField("field_145847_g").setInt(tile, metadata);
    }

    /** Calls the real legacy placement hook. */
    public void placed(String oldBlock, Object world, int x, int y, int z, Placer player, LegacyClientData.Stack held) throws Exception {
        services.items().inLegacy(() -> {
            // A null player yields a null actor; when held is present it is materialized twice,
            // once into the actor's slot 0 and once as the hook's stack argument.
            Object placer = actor(world, player, held);
            blockType.getMethod("func_149689_a", worldType, int.class, int.class, int.class,
                    loader.loadClass("net.minecraft.entity.EntityLivingBase"), loader.loadClass("net.minecraft.item.ItemStack"))
                    .invoke(block(oldBlock), world, x, y, z, placer, services.items().materialize(held));
            return null;
        });
    }

    /**
     * The boolean field_72995_K on the world selects the client or server player class; the
     * branches differ in what they set and in the vertical offsets below.
     */
    public Object actor(Object world, Placer identity, LegacyClientData.Stack held) throws Exception {
        if (identity == null) return null;
        boolean clientWorld = worldType.getField("field_72995_K").getBoolean(world);
        Class<?> type = loader.loadClass(clientWorld ? "net.minecraft.client.entity.EntityClientPlayerMP"
                : "net.minecraft.entity.player.EntityPlayerMP");
        // Allocates the player without running its constructor; the needed fields are filled in below.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe"); unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Object actor = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
        if (clientWorld) {
            // Client actors carry only a movement input whose flag mirrors sneaking.
            Object input = loader.loadClass("net.minecraft.util.MovementInput").getConstructor().newInstance();
            input.getClass().getField("field_78899_d").setBoolean(input, identity.sneaking());
            type.getField("field_71158_b").set(actor, input);
        } else {
            Class<?> managerType = loader.loadClass("net.minecraft.server.management.ItemInWorldManager");
            Object manager = managerType.getConstructor(worldType).newInstance(world);
            // The manager and the actor reference each other, so the manager is built first,
            // pointed at the actor, then stored on it.
            managerType.getField("field_73090_b").set(manager, actor);
            Field managerField = type.getField("field_71134_c"); managerField.setAccessible(true);
            managerField.set(actor, manager);
            Field statsField = type.getDeclaredField("field_147103_bO"); statsField.setAccessible(true);
            // Statistics are backed by a per-player file, for example game directory plus
            // mfcl/player-stats/<uuid>.json for the Placer's id.
            statsField.set(actor, LegacyPlayerStatistics.create(loader, services.gameDirectory().resolve("mfcl/player-stats/" + identity.id() + ".json").toFile()));
        }
        Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        Class<?> entityType = loader.loadClass("net.minecraft.entity.Entity");
        // Because no constructor ran, each field legacy code reads must be filled here; anything
        // skipped keeps its zero or null default.
        Field uniqueId = entityType.getDeclaredField("field_96093_i"); uniqueId.setAccessible(true); uniqueId.set(actor, identity.id());
        Field random = entityType.getDeclaredField("field_70146_Z"); random.setAccessible(true); random.set(actor, new Random());
        Field recordedDrops = entityType.getField("capturedDrops"); recordedDrops.set(actor, new ArrayList<>());
        // Client and server swap these two values: client gets 0.12 and 1.62, server 1.62 and 0.
        playerType.getField("eyeHeight").setFloat(actor, clientWorld ? 0.12F : 1.62F);
        entityType.getField("field_70129_M").setFloat(actor, clientWorld ? 1.62F : 0F);
        Field profileField = playerType.getDeclaredField("field_146106_i"); profileField.setAccessible(true);
        profileField.set(actor, loader.loadClass("com.mojang.authlib.GameProfile").getConstructor(UUID.class, String.class).newInstance(identity.id(), identity.name()));
        Object inventory = loader.loadClass("net.minecraft.entity.player.InventoryPlayer").getConstructor(playerType).newInstance(actor);
        playerType.getField("field_71071_by").set(actor, inventory);
        // A null held stack leaves the new inventory empty; otherwise the stack goes into slot 0.
        if (held != null) inventory.getClass().getMethod("func_70299_a", int.class, loader.loadClass("net.minecraft.item.ItemStack"))
                .invoke(inventory, 0, services.items().materialize(held));
        Object capabilities = loader.loadClass("net.minecraft.entity.player.PlayerCapabilities").getConstructor().newInstance();
        capabilities.getClass().getField("field_75098_d").setBoolean(capabilities, identity.creative());
        playerType.getField("field_71075_bZ").set(actor, capabilities);
        Object dataWatcher = loader.loadClass("net.minecraft.entity.DataWatcher").getConstructor(entityType).newInstance(actor);
        Field watcherField = entityType.getDeclaredField("field_70180_af"); watcherField.setAccessible(true); watcherField.set(actor, dataWatcher);
        // Index 0 receives byte 2 when sneaking and 0 otherwise; index 6 receives 20F.
        dataWatcher.getClass().getMethod("func_75682_a", int.class, Object.class).invoke(dataWatcher, 0, (byte) (identity.sneaking() ? 2 : 0));
        dataWatcher.getClass().getMethod("func_75682_a", int.class, Object.class).invoke(dataWatcher, 6, 20F);
        entityType.getField("field_70170_p").set(actor, world);
        entityType.getField("field_70165_t").setDouble(actor, identity.x());
        // On a client world the stored y is raised by 1.62, so a Placer at y=64 ends up at 65.62,
        // while the bounding box below still starts at the unshifted 64.
        entityType.getField("field_70163_u").setDouble(actor, identity.y() + (clientWorld ? 1.62 : 0));
        entityType.getField("field_70161_v").setDouble(actor, identity.z());
        entityType.getField("field_70177_z").setFloat(actor, identity.yaw());
        entityType.getField("field_70125_A").setFloat(actor, identity.pitch());
        // The box is 0.6 wide and 1.8 tall from the feet, matching the width and height fields;
        // x=10, y=64, z=-5 gives 9.7 to 10.3, 64 to 65.8 and -5.3 to -4.7.
        Object box = loader.loadClass("net.minecraft.util.AxisAlignedBB").getMethod("func_72330_a", double.class, double.class, double.class, double.class, double.class, double.class)
                .invoke(null, identity.x() - .3, identity.y(), identity.z() - .3, identity.x() + .3, identity.y() + 1.8, identity.z() + .3);
        Field bounds = entityType.getDeclaredField("field_70121_D"); bounds.setAccessible(true); bounds.set(actor, box);
        entityType.getField("field_70130_N").setFloat(actor, 0.6F);
        entityType.getField("field_70131_O").setFloat(actor, 1.8F);
        Field active = loader.loadClass("net.minecraft.entity.EntityLivingBase").getDeclaredField("field_70713_bf"); active.setAccessible(true);
        // A private map on EntityLivingBase is given an empty HashMap.
        active.set(actor, new HashMap<>());
        return actor;
    }

    /**
     * Non-inventory tiles give an empty list; otherwise slots 0 to size-1 are read and null slots
     * skipped, so list positions no longer match slot numbers once a gap occurs, and the result is
     * immutable through List.copyOf.
     */
    public List<LegacyClientData.Stack> inventory(Object tile) throws Exception {
        return services.items().inLegacy(() -> {
            Class<?> inventoryType = loader.loadClass("net.minecraft.inventory.IInventory");
            if (!inventoryType.isInstance(tile)) return List.of();
            ArrayList<LegacyClientData.Stack> result = new ArrayList<>();
            int size = (int) inventoryType.getMethod("func_70302_i_").invoke(tile);
            for (int slot = 0; slot < size; slot++) {
                Object stack = inventoryType.getMethod("func_70301_a", int.class).invoke(tile, slot);
                if (stack != null) result.add(services.items().snapshot(stack));
            }
            return List.copyOf(result);
        });
    }
}
