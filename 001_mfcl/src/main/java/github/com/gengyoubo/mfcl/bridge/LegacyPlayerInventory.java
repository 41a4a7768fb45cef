/*
 * Copies a legacy player's main inventory array to and from host stack records and sets
 * field_70461_c of the inventory. Fields are resolved once in the constructor, and every access
 * runs inside services.items().inLegacy.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class LegacyPlayerInventory {
    private final LegacyServices services;
    private final Field inventoryField;
    private final Field mainField;
    private final Field currentField;

    /**
     * Throws ClassNotFoundException or NoSuchFieldException when the loader lacks these classes or
     * public fields.
     */
    public LegacyPlayerInventory(LegacyServices services) throws Exception {
        this.services = services;
        ClassLoader loader = services.loader();
        inventoryField = loader.loadClass("net.minecraft.entity.player.EntityPlayer")
                .getField("field_71071_by");
        Class<?> type = loader.loadClass("net.minecraft.entity.player.InventoryPlayer");
        mainField = type.getField("field_70462_a");
        currentField = type.getField("field_70461_c");
    }

    public void write(Object player, List<LegacyClientData.Stack> contents) throws Exception {
        services.items().inLegacy(() -> {
            // Slots are filled by position: with a 36-slot array and 3 entries, slots 0 to 2 get
            // materialized stacks and 3 to 35 are cleared; entries past the array length are
            // ignored, and a null entry clears its slot.
            Object[] target = (Object[]) mainField.get(inventoryField.get(player));
            for (int index = 0; index < target.length; index++) {
                LegacyClientData.Stack value = index < contents.size() ? contents.get(index) : null;
                target[index] = value == null ? null : services.items().materialize(value);
            }
            return null;
        });
    }

    public List<LegacyClientData.Stack> read(Object player) throws Exception {
        return services.items().inLegacy(() -> {
            Object[] source = (Object[]) mainField.get(inventoryField.get(player));
            List<LegacyClientData.Stack> result = new ArrayList<>(source.length);
            // The result has one entry per slot, null for an empty slot or for one whose
            // field_77994_a is zero or less.
            for (Object entry : source) {
                result.add(entry == null || entry.getClass().getField("field_77994_a")
                        .getInt(entry) <= 0 ? null : services.items().snapshot(entry));
            }
            return result;
        });
    }

    public void select(Object player, int slot) throws Exception {
        services.items().inLegacy(() -> {
            // The slot value is written exactly as given.
            currentField.setInt(inventoryField.get(player), slot);
            return null;
        });
    }
}
