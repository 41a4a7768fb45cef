/*
 * Builds or refreshes a legacy entity object that mirrors a host snapshot, entirely by reflection.
 * A new mirror is allocated without running any constructor, then its identity, random source,
 * data watcher with per-family defaults, and player profile are filled in by hand. An existing
 * mirror only gets its shared state rewritten. Snapshots of the bare Entity or EntityLiving
 * classes use a subclass generated once per loader, which adds a pushable flag and empty
 * overrides. motion() reads velocity and fall distance back out of a mirror.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

final class LegacyEntityAccess {
    /**
     * Weak keys let a discarded loader's entry be dropped; each inner map is keyed by parent class
     * name.
     */
    private static final Map<ClassLoader, Map<String, Class<?>>> FACADES = Collections.synchronizedMap(new WeakHashMap<>());

    private LegacyEntityAccess() {}

    /**
     * Position, motion, fall distance, size and bounding box are written on every call. The
     * constructor-style setup runs only when existing is null. A dropped item mirror also needs
     * the snapshot's actual stack.
     */
    static Object mirror(LegacyClientData items, Object world, HostWorldAccess.Entity snapshot, Object existing)
            throws Exception {
        ClassLoader loader = items.loader();
        // Only these two exact class names use a generated subclass; every other name is loaded
        // as-is.
        boolean generic = snapshot.legacyClass().equals("net.minecraft.entity.Entity")
                || snapshot.legacyClass().equals("net.minecraft.entity.EntityLiving");
        Class<?> type = generic ? facade(loader, snapshot.legacyClass()) : loader.loadClass(snapshot.legacyClass());
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        // allocateInstance skips all constructors, so every field starts as zero or null until it
        // is set below.
        Object entity = existing == null ? unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, type) : existing;

        Class<?> base = loader.loadClass("net.minecraft.entity.Entity");
        base.getMethod("func_145769_d", int.class).invoke(entity, snapshot.entityId());
        base.getField("field_70170_p").set(entity, world);
        base.getField("field_70165_t").setDouble(entity, snapshot.x());
        base.getField("field_70163_u").setDouble(entity, snapshot.y());
        base.getField("field_70161_v").setDouble(entity, snapshot.z());
        base.getField("field_70159_w").setDouble(entity, snapshot.motionX());
        base.getField("field_70181_x").setDouble(entity, snapshot.motionY());
        base.getField("field_70179_y").setDouble(entity, snapshot.motionZ());
        base.getField("field_70143_R").setFloat(entity, snapshot.fallDistance());
        base.getField("field_70130_N").setFloat(entity, snapshot.width());
        base.getField("field_70131_O").setFloat(entity, snapshot.height());
        if (existing == null) {
            // Unique id and random source are normally set by the constructor that was skipped.
            for (Map.Entry<String, Object> entry : Map.<String, Object>of("field_96093_i", snapshot.id(), "field_70146_Z", new Random())
                    .entrySet()) {
                Field field = base.getDeclaredField(entry.getKey());
                field.setAccessible(true);
                field.set(entity, entry.getValue());
            }
            // Index 0 gets byte 2 when sneaking and 0 otherwise, and index 1 gets short 300. These
            // are added before the class's own registration runs.
            Object watcher = loader.loadClass("net.minecraft.entity.DataWatcher").getConstructor(base).newInstance(entity);
            Method add = watcher.getClass().getMethod("func_75682_a", int.class, Object.class);
            // The presence check is not public, so it is opened for reflection; watch() adds an
            // index only when this returns null.
            Method exists = watcher.getClass().getDeclaredMethod("func_75691_i", int.class);
            exists.setAccessible(true);
            add.invoke(watcher, 0, snapshot.sneaking() ? (byte) 2 : (byte) 0);
            add.invoke(watcher, 1, (short) 300);
            Field watched = base.getDeclaredField("field_70180_af");
            watched.setAccessible(true);
            watched.set(entity, watcher);
            try {
                initializeDataWatcher(type, entity);
            } catch (Throwable ignored) {
                // Missing entries are filled with defaults below.
            }
            // Fills the remaining indices by class family with watch(), so values already
            // registered by the entity's own code are kept. The EntityAgeable and EntityZombie
            // branches are mutually exclusive.
            Class<?> livingBase = loader.loadClass("net.minecraft.entity.EntityLivingBase");
            if (livingBase.isAssignableFrom(type)) {
                watch(watcher, add, exists, 6, 1.0f);
                watch(watcher, add, exists, 7, 0);
                watch(watcher, add, exists, 8, (byte) 0);
                watch(watcher, add, exists, 9, (byte) 0);
                if (loader.loadClass("net.minecraft.entity.EntityLiving").isAssignableFrom(type)) {
                    watch(watcher, add, exists, 10, "");
                    watch(watcher, add, exists, 11, (byte) 0);
                }
                if (loader.loadClass("net.minecraft.entity.EntityAgeable").isAssignableFrom(type)) {
                    watch(watcher, add, exists, 12, 0);
                } else if (loader.loadClass("net.minecraft.entity.monster.EntityZombie").isAssignableFrom(type)) {
                    watch(watcher, add, exists, 12, (byte) 0);
                    watch(watcher, add, exists, 13, (byte) 0);
                    watch(watcher, add, exists, 14, (byte) 0);
                }
            }
            Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
            if (playerType.isAssignableFrom(type)) {
                watch(watcher, add, exists, 16, (byte) 0);
                watch(watcher, add, exists, 17, 0.0f);
                watch(watcher, add, exists, 18, 0);
                Field profile = playerType.getDeclaredField("field_146106_i");
                profile.setAccessible(true);
                // The profile is built from the snapshot's UUID and name.
                profile.set(entity, loader.loadClass("com.mojang.authlib.GameProfile")
                        .getConstructor(UUID.class, String.class).newInstance(snapshot.id(), snapshot.name()));
            }
        } else {
            // For a reused mirror, only the sneaking state is pushed through func_70095_a.
            base.getMethod("func_70095_a", boolean.class).invoke(entity, snapshot.sneaking());
        }
        if (loader.loadClass("net.minecraft.entity.item.EntityItem").isInstance(entity)) {
            if (snapshot.item() == null) throw new IllegalArgumentException("Dropped item mirror requires its actual stack");
            entity.getClass().getMethod("func_92058_a", loader.loadClass("net.minecraft.item.ItemStack"))
                    .invoke(entity, items.materialize(snapshot.item()));
        }

        // The box is centered on x and z and rises from y by the height. Example: width 0.6,
        // height 1.8 at (10, 64, 5) gives (9.7, 64, 4.7) to (10.3, 65.8, 5.3).
        double half = snapshot.width() / 2.0F;
        Object box = loader.loadClass("net.minecraft.util.AxisAlignedBB").getMethod("func_72330_a",
                        double.class, double.class, double.class, double.class, double.class, double.class)
                .invoke(null, snapshot.x() - half, snapshot.y(), snapshot.z() - half,
                        snapshot.x() + half, snapshot.y() + snapshot.height(), snapshot.z() + half);
        Field bounds = base.getField("field_70121_D");
        bounds.setAccessible(true);
        bounds.set(entity, box);
        // The flag exists only on generated classes and is written only at creation, so a reused
        // mirror keeps its first value.
        if (generic && existing == null) {
            type.getField("mfclPushable").setBoolean(entity, snapshot.pushable());
        }
        return entity;
    }

    /**
     * Invokes only the nearest declaration of func_70088_a, walking up from type. For a generated
     * class this is the empty override, so nothing is registered there and watch() supplies every
     * default.
     */
    private static void initializeDataWatcher(Class<?> type, Object entity) throws ReflectiveOperationException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Method method = current.getDeclaredMethod("func_70088_a");
                method.setAccessible(true);
                method.invoke(entity);
                return;
            } catch (NoSuchMethodException ignored) {
                // Not declared here; try the superclass.
            }
        }
    }

    private static void watch(Object watcher, Method add,
                              Method exists, int index, Object value) throws Exception {
        // exists is expected to return null for an unregistered index.
        if (exists.invoke(watcher, index) == null) add.invoke(watcher, index, value);
    }

    /**
     * Reads the mirror's motion fields and fall distance into a host Motion tagged with the given
     * id.
     */
    static HostWorldAccess.Motion motion(ClassLoader loader, Object entity, UUID id) throws Exception {
        Class<?> type = loader.loadClass("net.minecraft.entity.Entity");
        return new HostWorldAccess.Motion(id, type.getField("field_70159_w").getDouble(entity),
                type.getField("field_70181_x").getDouble(entity),
                type.getField("field_70179_y").getDouble(entity),
                type.getField("field_70143_R").getFloat(entity));
    }

    /**
     * Generates, once per loader and parent name, a public subclass called
     * Host<SimpleName>Snapshot in a fixed package. For "net.minecraft.entity.EntityLiving" it is
     * HostEntityLivingSnapshot. The class is defined through the loader's defineLegacyClass
     * method, found reflectively, so the loader must provide that method.
     */
    private static Class<?> facade(ClassLoader loader, String parent) throws Exception {
        Map<String, Class<?>> types = FACADES.computeIfAbsent(loader, ignored -> new HashMap<>());
        Class<?> existing = types.get(parent);
        if (existing != null) return existing;
        String name = "github/com/gengyoubo/mfcl/legacy1710/Host"
                + parent.substring(parent.lastIndexOf('.') + 1) + "Snapshot";
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, name, null, parent.replace('.', '/'), null);
        writer.visitField(Opcodes.ACC_PUBLIC, "mfclPushable", "Z", null, null).visitEnd();
        // Overrides three methods with empty bodies: func_70088_a takes no arguments, and the
        // other two take an NBTTagCompound.
        for (String method : List.of("func_70088_a", "func_70037_a", "func_70014_b")) {
            MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, method,
                    method.equals("func_70088_a") ? "()V" : "(Lnet/minecraft/nbt/NBTTagCompound;)V", null, null);
            mv.visitCode();
            mv.visitInsn(Opcodes.RETURN);
            // COMPUTE_MAXS recomputes these limits, so the values given here are not used.
            mv.visitMaxs(0, 2);
            mv.visitEnd();
        }
        // func_70104_M returns the mfclPushable field, which mirror() sets from the snapshot.
        MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, "func_70104_M", "()Z", null, null);
        mv.visitCode();
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        mv.visitFieldInsn(Opcodes.GETFIELD, name, "mfclPushable", "Z");
        mv.visitInsn(Opcodes.IRETURN);
        mv.visitMaxs(1, 1);
        mv.visitEnd();
        writer.visitEnd();
        byte[] bytes = writer.toByteArray();
        Class<?> type = (Class<?>) loader.getClass().getMethod("defineLegacyClass", String.class, byte[].class, int.class, int.class)
                .invoke(loader, name.replace('/', '.'), bytes, 0, bytes.length);
        types.put(parent, type);
        return type;
    }
}
