/*
 * Performs container slot queries and edits on legacy tile objects through reflection, converting
 * between legacy stacks and LegacyClientData.Stack values. The three legacy types are resolved
 * once from the services' class loader. Each operation then runs its reflective calls inside
 * services.items().inLegacy, using snapshot() for stacks read out and materialize() for stacks
 * passed in.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.stream.IntStream;

/** Host-owned boundary for legacy container inventory semantics. */
public final class LegacyInventoryAccess {
    private final LegacyServices services;
    private final Class<?> inventoryType;
    private final Class<?> sidedType;
    private final Class<?> stackType;

    public LegacyInventoryAccess(LegacyServices services) throws Exception {
        this.services = services;
        ClassLoader loader = services.loader();
        inventoryType = loader.loadClass("net.minecraft.inventory.IInventory");
        sidedType = loader.loadClass("net.minecraft.inventory.ISidedInventory");
        stackType = loader.loadClass("net.minecraft.item.ItemStack");
    }

    /**
     * Only tiles implementing the loaded inventory interface qualify; the other methods invoke its
     * methods on the tile.
     */
    public boolean supports(Object tile) { return inventoryType.isInstance(tile); }

    public int[] slots(Object tile, Integer side) throws Exception {
        // With a side and a sided tile, the array from func_94128_d is cloned, so callers never
        // hold the tile's own array. Otherwise slots 0..n-1 are returned; for example, n=3 gives
        // [0, 1, 2].
        return services.items().inLegacy(() -> side != null && sidedType.isInstance(tile)
                ? ((int[]) sidedType.getMethod("func_94128_d", int.class).invoke(tile, side)).clone()
                : IntStream.range(0, (Integer) inventoryType.getMethod("func_70302_i_")
                        .invoke(tile)).toArray());
    }

    public int limit(Object tile) throws Exception {
        return services.items().inLegacy(
                () -> (Integer) inventoryType.getMethod("func_70297_j_").invoke(tile));
    }

    public LegacyClientData.Stack get(Object tile, int slot) throws Exception {
        return services.items().inLegacy(() -> {
            Object value = inventoryType.getMethod("func_70301_a", int.class)
                    .invoke(tile, slot);
            // An empty slot and a stack whose field_77994_a is zero or less both read as null.
            return value == null || stackType.getField("field_77994_a").getInt(value) <= 0
                    ? null : services.items().snapshot(value);
        });
    }

    public boolean allows(Object tile, int slot, LegacyClientData.Stack value,
                          Integer side, boolean insert) throws Exception {
        return services.items().inLegacy(() -> {
            Object old = services.items().materialize(value);
            // The func_94041_b slot check runs only for inserts, and a rejection ends the test.
            if (insert && !(Boolean) inventoryType.getMethod("func_94041_b",
                    int.class, stackType).invoke(tile, slot, old)) return false;
            // The side check applies only when a side is given and the tile is sided, using
            // func_102007_a for inserts and func_102008_b otherwise.
            return side == null || !sidedType.isInstance(tile)
                    || (Boolean) sidedType.getMethod(insert ? "func_102007_a"
                    : "func_102008_b", int.class, stackType, int.class)
                    .invoke(tile, slot, old, side);
        });
    }

    public void set(Object tile, int slot, LegacyClientData.Stack value) throws Exception {
        services.items().inLegacy(() -> {
            // A null value clears the slot, and func_70296_d is called after every set.
            inventoryType.getMethod("func_70299_a", int.class, stackType).invoke(tile,
                    slot, value == null ? null : services.items().materialize(value));
            inventoryType.getMethod("func_70296_d").invoke(tile);
            return null;
        });
    }

    public LegacyClientData.Stack remove(Object tile, int slot, int count) throws Exception {
        return services.items().inLegacy(() -> {
            Object value = inventoryType.getMethod("func_70298_a", int.class,
                    int.class).invoke(tile, slot, count);
            // func_70296_d is called only when func_70298_a returned a stack; a null result maps
            // to null.
            if (value != null) inventoryType.getMethod("func_70296_d").invoke(tile);
            return value == null ? null : services.items().snapshot(value);
        });
    }
}
