// Stand-in for Minecraft 1.7.10's net.minecraft.entity.Entity: world, position, motion, angles, ids and data watcher of an entity.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public abstract class Entity {
    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70169_q;
    public double field_70167_r;
    public double field_70166_s;
    public double field_70142_S;
    public double field_70137_T;
    public double field_70136_U;
    public double field_70159_w;
    public double field_70181_x;
    public double field_70179_y;
    public float field_70177_z;
    public float field_70125_A;
    public float field_70129_M;
    public float field_70143_R;
    public int field_70173_aa;
    private int field_145783_c;
    protected Random field_70146_Z = new Random();
    private UUID field_96093_i = UUID.randomUUID();
    private DataWatcher field_70180_af;
    private boolean sneaking;
    public ArrayList capturedDrops = new ArrayList();
    private NBTTagCompound customEntityData;
    public final AxisAlignedBB field_70121_D = AxisAlignedBB.func_72330_a(0, 0, 0, 0, 0, 0);
    public float field_70130_N = 0.6F;
    public float field_70131_O = 1.8F;

    /** Forge: the entity's custom data, saved with it. */
    public NBTTagCompound getEntityData() {
        if (customEntityData == null) customEntityData = new NBTTagCompound();
        return customEntityData;
    }

    /** The entity id. */
    public int func_145782_y() {
        return field_145783_c;
    }

    /** Sets the entity id. */
    public void func_145769_d(int id) {
        field_145783_c = id;
    }

    /** The unique id. */
    public UUID func_110124_au() {
        return field_96093_i;
    }

    /** Sets position (y raised by the y offset) and angles. */
    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        field_70165_t = x;
        field_70163_u = y + field_70129_M;
        field_70161_v = z;
        field_70177_z = yaw;
        field_70125_A = pitch;
    }

    /** Sets sneaking. */
    public void func_70095_a(boolean value) {
        sneaking = value;
    }
}
