// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity: position, rotation, motion and identity in a level.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    private final int id = IDS.incrementAndGet();
    private final CompoundTag persistentData = new CompoundTag();
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = Vec3.f_82478_;
    private boolean noGravity;
    private int fireTicks;
    public int f_19797_;
    public float f_19789_;
    public float f_19859_, f_19860_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level m_9236_() { return level; }

    /** tick: nothing moves in the stand-in. */
    public void m_8119_() {}

    /** Host entry point: moves the entity to another level (the server's dimension change). */
    public void setLevel(Level level) { this.level = level; }

    public int m_19879_() { return id; }

    public UUID m_20148_() { return uuid; }

    /** setUUID */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    /** saveWithoutId: position and Forge's persistent data. */
    public CompoundTag m_20240_(CompoundTag into) {
        // Writes Pos as one space-separated string, where the game writes a list of three doubles
        // plus motion, rotation and UUID.
        into.m_128359_("Pos", x + " " + y + " " + z);
        into.m_128365_("ForgeData", persistentData.m_6426_());
        return into;
    }

    /** load: what {@link #m_20240_} wrote. */
    public void m_20258_(CompoundTag saved) {
        String[] pos = saved.m_128461_("Pos").split(" ");
        if (pos.length == 3) m_6034_(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2]));
        persistentData.m_128391_(saved.m_128469_("ForgeData"));
    }

    public Component m_7755_() { return type == null ? Component.m_237113_(getClass().getSimpleName()) : type.m_20676_(); }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    public void m_20256_(Vec3 motion) { this.motion = motion; }

    public Vec3 m_20184_() { return motion; }

    public EntityType<?> m_6095_() { return type; }

    /** The stand-in keeps no entity size. */
    public float m_20205_() { return 0; }

    public float m_20206_() { return 0; }

    public boolean m_6094_() { return false; }

    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    /**
     * No fire protection reduction, which the game applies to living entities.
     */
    public void m_20254_(int seconds) { fireTicks = Math.max(fireTicks, seconds * 20); }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** A point box at the entity's position. */
    public AABB m_20191_() { return new AABB(x, y, z, x, y, z); }

    public boolean m_6144_() { return false; }

    /**
     * A fixed eye height; the game's depends on the entity's type and pose.
     */
    public float m_20192_() { return 1.62F; }

    /** pick: the block hit along the view direction within {@code distance}. */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        Vec3 eye = new Vec3(x, y + m_20192_(), z);
        Vec3 end = new Vec3(x - Math.sin(yaw) * Math.cos(pitch) * distance, eye.f_82480_ - Math.sin(pitch) * distance,
                z + Math.cos(yaw) * Math.cos(pitch) * distance);
        // Always Fluid.NONE, ignoring fluids and partialTick; the game clips fluids when the flag
        // is true.
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, this));
    }

    public void m_146870_() { level.removeEntity(this); }

    /** Forge: data kept with the entity. */
    public CompoundTag getPersistentData() { return persistentData; }
}
