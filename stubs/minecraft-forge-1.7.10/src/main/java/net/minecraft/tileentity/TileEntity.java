// Stand-in for Minecraft 1.7.10's net.minecraft.tileentity.TileEntity: a tile's world, position, block, metadata and the id its class is saved under.
package net.minecraft.tileentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class TileEntity {
    private static final Map<Class<?>, String> NAMES = new HashMap<Class<?>, String>();
    private static Map<String, Class<?>> field_145855_i = new HashMap<String, Class<?>>();
    public int field_145851_c;
    public int field_145848_d;
    public int field_145849_e;
    public int field_145847_g = -1;
    public Block field_145854_h;
    protected World field_145850_b;
    private boolean invalid;

    public static void addMapping(Class<? extends TileEntity> type, String id) {
        if (field_145855_i.containsKey(id)) throw new IllegalArgumentException("Duplicate tile entity id " + id);
        NAMES.put(type, id);
        field_145855_i.put(id, type);
    }

    /** Sets the world. */
    public void func_145834_a(World world) {
        this.field_145850_b = world;
    }

    /** Marks it live. */
    public void func_145829_t() {
        invalid = false;
    }

    /** Marks it removed. */
    public void func_145843_s() {
        invalid = true;
    }

    /** The world. */
    public World func_145831_w() {
        return field_145850_b;
    }

    /** Whether it was removed. */
    public boolean func_145837_r() {
        return invalid;
    }

    /** Marks the tile changed, so its world saves it. */
    public void func_70296_d() {
        if (field_145850_b != null) field_145850_b.func_147476_b(field_145851_c, field_145848_d, field_145849_e, this);
    }

    /** One update. */
    public void func_145845_h() {}

    public boolean canUpdate() {
        return true;
    }

    /** Reads the saved state. */
    public void func_145839_a(NBTTagCompound tag) {}

    /** Writes the saved state. */
    public void func_145841_b(NBTTagCompound tag) {
        tag.func_74778_a("id", NAMES.get(getClass()));
    }
}
