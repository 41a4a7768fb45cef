// Stand-in for Minecraft 1.7.10's net.minecraft.tileentity.TileEntity: the id a tile class is saved under.
package net.minecraft.tileentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;

public class TileEntity {
    private static final Map<Class<?>, String> NAMES = new HashMap<Class<?>, String>();

    public static void addMapping(Class<? extends TileEntity> type, String id) {
        if (NAMES.containsValue(id)) throw new IllegalArgumentException("Duplicate tile entity id " + id);
        NAMES.put(type, id);
    }

    /** Reads the saved state. */
    public void func_145839_a(NBTTagCompound tag) {}

    /** Writes the saved state. */
    public void func_145841_b(NBTTagCompound tag) {
        tag.func_74778_a("id", NAMES.get(getClass()));
    }
}
