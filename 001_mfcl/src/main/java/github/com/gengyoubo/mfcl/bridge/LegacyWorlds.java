/*
 * Builds legacy world objects whose world methods are answered by a modern host world, through a
 * HostWorldAccess handle, instead of by legacy world state. bind creates, once per side, a
 * generated facade class that subclasses the legacy client or server world, then allocates an
 * instance, fills the fields the legacy code reads and records a Binding. Every generated method
 * pushes the facade and its arguments into one of the public static helpers here, which look the
 * facade up in the static DISPATCH map and call the host. A binding may only be used on the thread
 * that created it, and entity queries can be grouped between beginEntityQueries and
 * commitEntityMotion so that motion changes are written back once.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/** Creates old-world facades whose methods are dispatched to authoritative host worlds. */
public final class LegacyWorlds implements AutoCloseable {
    /**
     * Maps each facade instance, by identity, to its binding, for all LegacyWorlds instances at
     * once; the static helpers find their host only through this map, so a removed entry makes
     * later facade calls fail with "expired".
     */
    private static final Map<Object, Binding> DISPATCH = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Per-instance map from host world to binding, keyed by identity, and guarded by this object's
     * monitor through the synchronized methods.
     */
    private final Map<Object, Binding> worlds = new IdentityHashMap<>();
    private final ClassLoader loader;
    private final LegacyClientData items;
    private final LegacyBiomes biomes;
    /**
     * Generated facade classes, defined lazily by bind and then reused for every later binding of
     * the same side.
     */
    private Class<?> clientWorld;
    private Class<?> serverWorld;

    /**
     * Per-world state shared by the static helpers: the facade, the host handle, the creating
     * thread and the entity-query capture maps.
     */
    private static final class Binding {
        final Object world;
        final HostWorldAccess host;
        final Thread owner;
        final ClassLoader loader;
        final LegacyClientData items;
        final LegacyBiomes biomes;
        /**
         * While motionCapture is on, holds one mirrored legacy entity per host UUID in query
         * order; snapshots holds the host state that each mirror was built from, under the same
         * keys.
         */
        final Map<UUID, Object> queried = new LinkedHashMap<>();
        final Map<UUID, HostWorldAccess.Entity> snapshots = new LinkedHashMap<>();
        boolean motionCapture;
        Binding(Object world, HostWorldAccess host, LegacyClientData items, LegacyBiomes biomes) {
            // The owner is the thread that runs the constructor, which is the thread calling bind.
            this.world = world; this.host = host; loader = items.loader(); this.items = items; this.biomes = biomes; owner = Thread.currentThread();
        }
        /**
         * Called before any use of a binding, so every host access made through a facade runs on
         * the thread that bound it.
         */
        void check() { if (Thread.currentThread() != owner) throw new IllegalStateException("Legacy world access must run on its host owner thread"); }
    }

    public LegacyWorlds(LegacyClientData items, LegacyBiomes biomes) { loader = items.loader(); this.items = items; this.biomes = biomes; }

    /**
     * Unlike findBound, a missing binding is an error here; both still enforce the owner thread
     * when a binding exists.
     */
    public synchronized Object bound(Object hostWorld) {
        Binding binding = worlds.get(hostWorld);
        if (binding == null) throw new IllegalStateException("Host world has no legacy binding");
        binding.check();
        return binding.world;
    }

    public synchronized Object findBound(Object hostWorld) {
        Binding binding = worlds.get(hostWorld);
        if (binding == null) return null;
        binding.check();
        return binding.world;
    }

    /**
     * Reverse lookup by a linear scan comparing facades by identity; it returns null when no
     * binding holds this facade.
     */
    public synchronized Object host(Object legacyWorld) {
        for (Map.Entry<Object, Binding> entry : worlds.entrySet()) if (entry.getValue().world == legacyWorld) {
            entry.getValue().check();
            return entry.getKey();
        }
        return null;
    }

    /**
     * Binding the same host world again returns the existing facade, so each host world has at
     * most one facade per LegacyWorlds instance.
     */
    public synchronized Object bind(Object hostWorld, HostWorldAccess host) throws Exception {
        Binding existing = worlds.get(hostWorld);
        if (existing != null) { existing.check(); return existing.world; }
        Objects.requireNonNull(host, "Host world access");
        Class<?> facade;
        if (host.clientSide()) {
            // Client and server facades extend different legacy world classes, so each side has
            // its own generated class.
            if (clientWorld == null) clientWorld = defineFacade(true); facade = clientWorld;
        } else {
            if (serverWorld == null) serverWorld = defineFacade(false); facade = serverWorld;
        }
        // The facade is created without running any constructor, so the legacy World fields used
        // by callers must be set by hand in the steps below.
        Object world = allocate(facade);
        Class<?> providerClass = loader.loadClass("net.minecraft.world.WorldProvider");
        // Each bound world gets a fresh provider, plus, just below, a fresh Random, a WorldInfo
        // built from an empty compound tag and a new Scoreboard.
        Object provider = loader.loadClass("net.minecraft.world.WorldProviderSurface").getConstructor().newInstance();
        set(loader.loadClass("net.minecraft.world.World"), world, "field_73011_w", provider);
        set(loader.loadClass("net.minecraft.world.World"), world, "field_72995_K", host.clientSide());
        set(loader.loadClass("net.minecraft.world.World"), world, "field_73012_v", new Random());
        Object info = loader.loadClass("net.minecraft.world.storage.WorldInfo").getConstructor(loader.loadClass("net.minecraft.nbt.NBTTagCompound")).newInstance(loader.loadClass("net.minecraft.nbt.NBTTagCompound").getConstructor().newInstance());
        set(loader.loadClass("net.minecraft.world.World"), world, "field_72986_A", info);
        set(loader.loadClass("net.minecraft.world.World"), world, "field_96442_D", loader.loadClass("net.minecraft.scoreboard.Scoreboard").getConstructor().newInstance());
        set(providerClass, provider, "field_76574_g", host.legacyDimensionId()); set(providerClass, provider, "field_76579_a", world);
        // Registration happens only after every field is set, so an exception above leaves neither
        // map holding a half-built world.
        Binding binding = new Binding(world, host, items, biomes); worlds.put(hostWorld, binding); DISPATCH.put(world, binding);
        return world;
    }

    /**
     * Removing the DISPATCH entry makes any facade reference still in use throw "expired" on its
     * next call.
     */
    public synchronized void unbind(Object hostWorld) { Binding binding = worlds.get(hostWorld); if (binding != null) { binding.check(); worlds.remove(hostWorld); DISPATCH.remove(binding.world); } }
    /**
     * Unlike unbind, close does not check the owner thread; it drops every binding of this
     * instance from the shared map.
     */
    @Override public synchronized void close() { for (Binding binding : worlds.values()) DISPATCH.remove(binding.world); worlds.clear(); }

    /**
     * Shared entry point of the static helpers: it resolves a facade to its binding and checks the
     * owner thread.
     */
    private static Binding binding(Object world) { Binding binding = DISPATCH.get(world); if (binding == null) throw new IllegalStateException("Legacy world binding has expired"); binding.check(); return binding; }
    /**
     * The generated methods pass total as true for one time method and false for the other, which
     * selects the host's game time or day time.
     */
    public static long time(Object world, boolean total) { Binding binding = binding(world); return total ? binding.host.gameTime() : binding.host.dayTime(); }
    public static void sound(Object world, double x, double y, double z, String sound, float volume, float pitch) { binding(world).host.playSound(new HostWorldAccess.Sound(x, y, z, sound, volume, pitch, false, null)); }
    /**
     * On a server-side host this is a no-op; only client hosts play local sounds.
     */
    public static void localSound(Object world, double x, double y, double z, String sound, float volume, float pitch, boolean distanceDelay) { HostWorldAccess host = binding(world).host; if (host.clientSide()) host.playSound(new HostWorldAccess.Sound(x, y, z, sound, volume, pitch, distanceDelay, null)); }
    /**
     * The sound is placed at the entity's coordinates, with its y lowered by a float field of the
     * entity. With exclude set, the receiver UUID is read from the entity's profile and passed
     * with the sound; otherwise the receiver is null.
     */
    public static void entitySound(Object world, Object entity, String sound, float volume, float pitch, boolean exclude) throws ReflectiveOperationException { Binding binding = binding(world); Class<?> legacyEntity = binding.loader.loadClass("net.minecraft.entity.Entity"); UUID receiver = null; if (exclude) { Object profile = entity.getClass().getMethod("func_146103_bH").invoke(entity); receiver = (UUID) profile.getClass().getMethod("getId").invoke(profile); } binding.host.playSound(new HostWorldAccess.Sound(legacyEntity.getField("field_70165_t").getDouble(entity), legacyEntity.getField("field_70163_u").getDouble(entity) - legacyEntity.getField("field_70129_M").getFloat(entity), legacyEntity.getField("field_70161_v").getDouble(entity), sound, volume, pitch, false, receiver)); }
    public static void setTime(Object world, long time) { binding(world).host.setDayTime(time); }
    /**
     * Always false on a client host. Item entities are handed to LegacyDeviceContainers.drop;
     * arrows are turned into a host projectile with their position, motion, damage, fire flag and
     * the shooter's UUID, or null when there is no shooter. Any other entity type returns false,
     * and reflection failures are rethrown as IllegalStateException.
     */
    public static boolean spawn(Object world, Object entity) { Binding binding = binding(world); if (binding.host.clientSide()) return false; try { ClassLoader loader = binding.loader; Class<?> arrowClass = loader.loadClass("net.minecraft.entity.projectile.EntityArrow"); if (loader.loadClass("net.minecraft.entity.item.EntityItem").isInstance(entity)) return LegacyDeviceContainers.drop(entity); if (!arrowClass.isInstance(entity)) return false; Class<?> entityClass = loader.loadClass("net.minecraft.entity.Entity"); double x = entityClass.getField("field_70165_t").getDouble(entity); double y = entityClass.getField("field_70163_u").getDouble(entity); double z = entityClass.getField("field_70161_v").getDouble(entity); double mx = entityClass.getField("field_70159_w").getDouble(entity); double my = entityClass.getField("field_70181_x").getDouble(entity); double mz = entityClass.getField("field_70179_y").getDouble(entity); double damage = (Double) arrowClass.getMethod("func_70242_d").invoke(entity); boolean fire = (Boolean) entityClass.getMethod("func_70027_ad").invoke(entity); Object shooter = arrowClass.getField("field_70250_c").get(entity); UUID owner = shooter == null ? null : (UUID) entityClass.getMethod("func_110124_au").invoke(shooter); binding.host.spawnProjectile(new HostWorldAccess.Projectile(x, y, z, mx, my, mz, damage, fire, owner)); return true; } catch (Exception exception) { throw new IllegalStateException("Cannot translate legacy entity spawn", exception); } }
    /**
     * Resolution order: LegacyHostRegistry for the host key first, then the legacy block registry.
     * A key found in neither makes the call throw UnmappedLegacyBlockException.
     */
    public static Object block(Object world, int x, int y, int z) { Binding binding = binding(world); HostWorldAccess.Block block = binding.host.block(x, y, z); Object legacy = LegacyHostRegistry.block(binding.loader, block.legacyKey()); if (legacy != null) return legacy; try { Object registry = binding.loader.loadClass("net.minecraft.block.Block").getField("field_149771_c").get(null); Set<?> keys = (Set<?>) registry.getClass().getMethod("func_148742_b").invoke(registry); if (!keys.contains(block.legacyKey())) throw new UnmappedLegacyBlockException("No old Block representation: " + block.legacyKey()); return registry.getClass().getMethod("func_82594_a", String.class).invoke(registry, block.legacyKey()); } catch (ReflectiveOperationException exception) { throw new IllegalStateException(exception); } }
    public static int metadata(Object world, int x, int y, int z) { return binding(world).host.block(x, y, z).metadata(); }
    /**
     * Only the metadata changes: the current block key is read and written back with the new
     * metadata and the caller's flags.
     */
    public static boolean metadata(Object world, int x, int y, int z, int metadata, int flags) { HostWorldAccess host = binding(world).host; HostWorldAccess.Block block = host.block(x, y, z); return host.setBlock(x, y, z, new HostWorldAccess.Block(block.legacyKey(), metadata), flags); }
    /**
     * The end points are read from the two vectors and passed to the host; a null host hit returns
     * null, otherwise a legacy hit object is built from the hit block, side and exact hit point.
     */
    public static Object rayTrace(Object world, Object start, Object end, boolean liquid, boolean ignoreBlockWithoutBoundingBox, boolean returnLastUncollidableBlock) { Binding binding = binding(world); try { Class<?> vec = binding.loader.loadClass("net.minecraft.util.Vec3"); double sx = vec.getField("field_72450_a").getDouble(start), sy = vec.getField("field_72448_b").getDouble(start), sz = vec.getField("field_72449_c").getDouble(start), ex = vec.getField("field_72450_a").getDouble(end), ey = vec.getField("field_72448_b").getDouble(end), ez = vec.getField("field_72449_c").getDouble(end); HostWorldAccess.Hit hit = binding.host.rayTrace(sx, sy, sz, ex, ey, ez); if (hit == null) return null; Object point = vec.getMethod("func_72443_a", double.class, double.class, double.class).invoke(null, hit.hitX(), hit.hitY(), hit.hitZ()); return binding.loader.loadClass("net.minecraft.util.MovingObjectPosition").getConstructor(int.class, int.class, int.class, int.class, vec).newInstance(hit.x(), hit.y(), hit.z(), hit.side(), point); } catch (ReflectiveOperationException exception) { throw new IllegalStateException(exception); } }
    public static Object tile(Object world, int x, int y, int z) { return binding(world).host.tileEntity(x, y, z); }
    public static void tile(Object world, int x, int y, int z, Object tile) { binding(world).host.setTileEntity(x, y, z, tile); }
    public static void removeTile(Object world, int x, int y, int z) { binding(world).host.removeTileEntity(x, y, z); }
    public static void dirty(Object world, int x, int y, int z, Object tile) { binding(world).host.markTileDirty(x, y, z, tile); }
    public static void updated(Object world, int x, int y, int z) { binding(world).host.blockUpdated(x, y, z); }
    public static boolean powered(Object world, int x, int y, int z) { return binding(world).host.powered(x, y, z); }
    public static int power(Object world, int x, int y, int z, int side) { return binding(world).host.power(x, y, z, side); }
    public static boolean loaded(Object world, int x, int y, int z) { return binding(world).host.loaded(x, y, z); }
    /**
     * Same as selectedEntities with no selector.
     */
    public static List<Object> entities(Object world, Class<?> type, Object box) {
        return selectedEntities(world, type, box, null);
    }

    /**
     * Each host entity in the box is mirrored as a legacy entity, then kept only if it is an
     * instance of type and, when a selector is given, the selector accepts it.
     */
    public static List<Object> selectedEntities(Object world, Class<?> type, Object box, Object selector) {
        Binding binding = binding(world);
        try {
            Class<?> boxClass = binding.loader.loadClass("net.minecraft.util.AxisAlignedBB");
            // The six box fields are passed to the host in the order they are read here.
            List<HostWorldAccess.Entity> source = binding.host.entities(boxClass.getField("field_72340_a").getDouble(box), boxClass.getField("field_72338_b").getDouble(box), boxClass.getField("field_72339_c").getDouble(box), boxClass.getField("field_72336_d").getDouble(box), boxClass.getField("field_72337_e").getDouble(box), boxClass.getField("field_72334_f").getDouble(box));
            ArrayList<Object> result = new ArrayList<>();
            for (HostWorldAccess.Entity value : source) {
                // During capture a UUID queried earlier reuses its first mirror, so repeated
                // queries in one pass see the same object and its changed motion.
                Object created = binding.motionCapture ? binding.queried.get(value.id()) : null;
                if (created == null) {
                    created = LegacyEntityAccess.mirror(binding.items, world, value, binding.host.existingEntity(value.id()));
                    // Every mirrored entity is recorded, including ones the type or selector
                    // filter rejects below, so commitEntityMotion also checks those.
                    if (binding.motionCapture) {
                        binding.queried.put(value.id(), created);
                        binding.snapshots.put(value.id(), value);
                    }
                }
                if (type.isInstance(created) && (selector == null
                        || (boolean) binding.loader.loadClass("net.minecraft.command.IEntitySelector")
                                .getMethod("func_82704_a", binding.loader.loadClass("net.minecraft.entity.Entity"))
                                .invoke(selector, created))) result.add(created);
            }
            return result;
        } catch (Exception exception) {
            // Reflection and selector failures are all rethrown as one IllegalStateException.
            throw new IllegalStateException("Cannot query host entities", exception);
        }
    }

    /**
     * Drops any result whose UUID equals the excluded entity's UUID; with a null excluded entity
     * the full entity list is returned.
     */
    public static List<Object> excludingEntity(Object world, Object excluded, Object box) {
        Binding binding = binding(world);
        try {
            Class<?> entity = binding.loader.loadClass("net.minecraft.entity.Entity");
            Object excludedId = excluded == null ? null : entity.getMethod("func_110124_au").invoke(excluded);
            List<Object> result = entities(world, entity, box);
            if (excludedId != null) {
                result.removeIf(value -> {
                    try {
                        // The UUID is read again for each candidate, and matching uses equals, not
                        // identity, so a different mirror of the same host entity is removed as
                        // well.
                        return excludedId.equals(entity.getMethod("func_110124_au").invoke(value));
                    }
                    catch (Exception exception) {
                        throw new IllegalStateException(exception);
                    }
                });
            }
            return result;
        }
        catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Clearing first makes every capture pass start empty, even if an earlier pass ended without a
     * commit.
     */
    public static void beginEntityQueries(Object world) {
        clearEntityQueries(world);
        binding(world).motionCapture = true;
    }

    public static void clearEntityQueries(Object world) {
        Binding binding = binding(world);
        binding.queried.clear();
        binding.snapshots.clear();
        binding.motionCapture = false;
    }

    /**
     * Compares each captured mirror's current motion with the snapshot taken when it was mirrored
     * and sends only changed motions to the host. For example, if x, y, z and fall distance all
     * match exactly, nothing is applied for that entity.
     */
    public static void commitEntityMotion(Object world) throws Exception {
        Binding binding = binding(world);
        try {
            for (Map.Entry<UUID, Object> entry : binding.queried.entrySet()) {
                HostWorldAccess.Motion motion = LegacyEntityAccess.motion(binding.loader, entry.getValue(), entry.getKey());
                // Never null, because queried and snapshots are always filled together under the
                // same UUID.
                HostWorldAccess.Entity original = binding.snapshots.get(entry.getKey());
                if (motion.x() == original.motionX() && motion.y() == original.motionY()
                        && motion.z() == original.motionZ() && motion.fallDistance() == original.fallDistance()) continue;
                binding.host.applyMotion(motion);
            }
        } finally {
            // In a finally block, so capture is switched off and both maps are emptied even when
            // applying a motion throws.
            clearEntityQueries(world);
        }
    }
    public static void comparators(Object world, int x, int y, int z, Object block) { binding(world).host.updateComparators(x, y, z); }
    /**
     * Looks up the registry name of a legacy block object, so the host receives a string key
     * rather than a legacy instance.
     */
    private static String blockKey(Binding binding, Object block) { try { Object registry = binding.loader.loadClass("net.minecraft.block.Block").getField("field_149771_c").get(null); return (String) registry.getClass().getMethod("func_148750_c", Object.class).invoke(registry, block); } catch (ReflectiveOperationException exception) { throw new IllegalStateException(exception); } }
    public static void blockEvent(Object world, int x, int y, int z, Object block, int id, int data) { Binding binding = binding(world); binding.host.blockEvent(x, y, z, blockKey(binding, block), id, data); }
    public static void schedule(Object world, int x, int y, int z, Object block, int delay) { Binding binding = binding(world); binding.host.schedule(x, y, z, blockKey(binding, block), delay); }
    /**
     * Compared by the key string, so only blocks whose host key is exactly "minecraft:air" count
     * as air.
     */
    public static boolean air(Object world, int x, int y, int z) { return binding(world).host.block(x, y, z).legacyKey().equals("minecraft:air"); }
    public static Object biome(Object world, int x, int z) { Binding binding = binding(world); return binding.biomes.resolve(binding.host.biome(x, z)); }
    /**
     * A null biome is ignored before the binding lookup, so it returns even without a live
     * binding; on a client host the write is refused.
     */
    public static void setBiome(Object world, int x, int z, Object biome) { if (biome == null) return; Binding binding = binding(world); if (binding.host.clientSide()) throw new UnsupportedOperationException("Legacy client cannot mutate authoritative biomes"); binding.host.setBiome(x, z, binding.biomes.key(biome)); }
    /**
     * Three checks are run in order and short-circuit: the current block must report itself
     * replaceable, the host must accept the new block key with metadata 0, and the new block's own
     * check with the given side must pass. Any failure inside is rethrown as
     * IllegalStateException.
     */
    public static boolean canPlace(Object world, Object block, int x, int y, int z, boolean ignoreEntities, int side, Object entity, Object stack) { Binding binding = binding(world); try { Class<?> blockClass = binding.loader.loadClass("net.minecraft.block.Block"); Object registry = blockClass.getField("field_149771_c").get(null); String key = (String) registry.getClass().getMethod("func_148750_c", Object.class).invoke(registry, block); Object existing = block(world, x, y, z); return (boolean) blockClass.getMethod("isReplaceable", binding.loader.loadClass("net.minecraft.world.IBlockAccess"), int.class, int.class, int.class).invoke(existing, world, x, y, z) && binding.host.canPlaceBlock(new HostWorldAccess.Block(key, 0), x, y, z) && (boolean) blockClass.getMethod("func_149707_d", binding.loader.loadClass("net.minecraft.world.World"), int.class, int.class, int.class, int.class).invoke(block, world, x, y, z, side); } catch (Exception exception) { throw new IllegalStateException("Cannot evaluate old placement conditions", exception); } }
    /**
     * Writes air with metadata 0 and the fixed flags value 3.
     */
    public static boolean removeBlock(Object world, int x, int y, int z) { return binding(world).host.setBlock(x, y, z, new HostWorldAccess.Block("minecraft:air", 0), 3); }
    /**
     * The answer comes from the legacy block currently at the position, asked through its
     * isSideSolid method with this facade as the block access.
     */
    public static boolean solid(Object world, int x, int y, int z, Object forgeDirection, boolean fallback) { Binding binding = binding(world); try { ClassLoader loader = binding.loader; return (boolean) loader.loadClass("net.minecraft.block.Block").getMethod("isSideSolid", loader.loadClass("net.minecraft.world.IBlockAccess"), int.class, int.class, int.class, loader.loadClass("net.minecraftforge.common.util.ForgeDirection")).invoke(block(world, x, y, z), world, x, y, z, forgeDirection); } catch (Exception exception) { throw new IllegalStateException(exception); } }
    /**
     * Blocks must be instances of the Block class from this binding's loader and must have a
     * registry name; otherwise it throws instead of writing to the host.
     */
    public static boolean setBlock(Object world, int x, int y, int z, Object block, int metadata, int flags) { Binding binding = binding(world); try { Class<?> blockClass = binding.loader.loadClass("net.minecraft.block.Block"); if (!blockClass.isInstance(block)) throw new IllegalArgumentException("Block belongs to another runtime"); Object registry = blockClass.getField("field_149771_c").get(null); String key = (String) registry.getClass().getMethod("func_148750_c", Object.class).invoke(registry, block); if (key == null) throw new UnsupportedOperationException("Unregistered legacy block"); return binding.host.setBlock(x, y, z, new HostWorldAccess.Block(key, metadata), flags); } catch (ReflectiveOperationException exception) { throw new IllegalStateException(exception); } }

    /**
     * Uses Unsafe.allocateInstance through reflection, which creates the object without calling
     * any constructor of the facade or its superclasses.
     */
    private Object allocate(Class<?> type) throws Exception { Class<?> unsafe = Class.forName("sun.misc.Unsafe"); Field field = unsafe.getDeclaredField("theUnsafe"); field.setAccessible(true); return unsafe.getMethod("allocateInstance", Class.class).invoke(field.get(null), type); }
    /**
     * Field writes go through a helper class loaded by the legacy loader; the field is looked up
     * with getDeclaredField on the given owner class, so it must be declared there and not
     * inherited.
     */
    private void set(Class<?> owner, Object target, String field, Object value) throws Exception { loader.loadClass("github.com.gengyoubo.mfcl.legacy1710.ModernEnumSupport").getMethod("setFailsafeFieldValue", Field.class, Object.class, Object.class).invoke(null, owner.getDeclaredField(field), target, value); }

    /**
     * Generates a final facade class that extends the legacy client or server world and defines no
     * constructor; bind creates its instances through allocate. The class is defined through the
     * loader's defineLegacyClass method, which is found by reflection.
     */
    private Class<?> defineFacade(boolean client) throws Exception {
        String internal = "github/com/gengyoubo/mfcl/legacy1710/" + (client ? "HostWorldFacade" : "HostServerWorldFacade");
        String helper = Type.getInternalName(LegacyWorlds.class);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, internal, null, client ? "net/minecraft/client/multiplayer/WorldClient" : "net/minecraft/world/WorldServer", null);
        // Both time methods take no arguments; they push the facade and a boolean constant and
        // call time, which returns the long result.
        for (String name : List.of("func_82737_E", "func_72820_D")) { MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, name, "()J", null, null); mv.visitCode(); mv.visitVarInsn(Opcodes.ALOAD, 0); mv.visitInsn(name.equals("func_82737_E") ? Opcodes.ICONST_1 : Opcodes.ICONST_0); mv.visitMethodInsn(Opcodes.INVOKESTATIC, helper, "time", "(Ljava/lang/Object;Z)J", false); mv.visitInsn(Opcodes.LRETURN); mv.visitMaxs(2, 1); mv.visitEnd(); }
        forward(writer, helper, "func_72877_b", "(J)V", "setTime", "(Ljava/lang/Object;J)V", null);
        // The helper returns Object, so the cast string makes forward add a CHECKCAST to the
        // declared return type.
        forward(writer, helper, "func_147439_a", "(III)Lnet/minecraft/block/Block;", "block", "(Ljava/lang/Object;III)Ljava/lang/Object;", "net/minecraft/block/Block");
        forward(writer, helper, "func_72805_g", "(III)I", "metadata", "(Ljava/lang/Object;III)I", null);
        forward(writer, helper, "func_147465_d", "(IIILnet/minecraft/block/Block;II)Z", "setBlock", "(Ljava/lang/Object;IIILjava/lang/Object;II)Z", null);
        forward(writer, helper, "func_72921_c", "(IIIII)Z", "metadata", "(Ljava/lang/Object;IIIII)Z", null);
        forward(writer, helper, "func_147438_o", "(III)Lnet/minecraft/tileentity/TileEntity;", "tile", "(Ljava/lang/Object;III)Ljava/lang/Object;", "net/minecraft/tileentity/TileEntity");
        // These two methods call into LegacyPackets instead of this class.
        forward(writer, Type.getInternalName(LegacyPackets.class), "func_73045_a", "(I)Lnet/minecraft/entity/Entity;", "serverEntity", "(Ljava/lang/Object;I)Ljava/lang/Object;", "net/minecraft/entity/Entity");
        forward(writer, Type.getInternalName(LegacyPackets.class), "func_72924_a", "(Ljava/lang/String;)Lnet/minecraft/entity/player/EntityPlayer;", "serverPlayer", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;", "net/minecraft/entity/player/EntityPlayer");
        forward(writer, helper, "func_147455_a", "(IIILnet/minecraft/tileentity/TileEntity;)V", "tile", "(Ljava/lang/Object;IIILjava/lang/Object;)V", null);
        forward(writer, helper, "func_147475_p", "(III)V", "removeTile", "(Ljava/lang/Object;III)V", null);
        forward(writer, helper, "func_147476_b", "(IIILnet/minecraft/tileentity/TileEntity;)V", "dirty", "(Ljava/lang/Object;IIILjava/lang/Object;)V", null);
        // Both method names forward to the same updated helper.
        for (String name : List.of("func_147471_g", "func_147479_m")) forward(writer, helper, name, "(III)V", "updated", "(Ljava/lang/Object;III)V", null);
        forward(writer, helper, "func_147437_c", "(III)Z", "air", "(Ljava/lang/Object;III)Z", null);
        forward(writer, helper, "func_147468_f", "(III)Z", "removeBlock", "(Ljava/lang/Object;III)Z", null);
        forward(writer, helper, "func_147472_a", "(Lnet/minecraft/block/Block;IIIZILnet/minecraft/entity/Entity;Lnet/minecraft/item/ItemStack;)Z", "canPlace", "(Ljava/lang/Object;Ljava/lang/Object;IIIZILjava/lang/Object;Ljava/lang/Object;)Z", null);
        forward(writer, helper, "func_147447_a", "(Lnet/minecraft/util/Vec3;Lnet/minecraft/util/Vec3;ZZZ)Lnet/minecraft/util/MovingObjectPosition;", "rayTrace", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;ZZZ)Ljava/lang/Object;", "net/minecraft/util/MovingObjectPosition");
        forward(writer, helper, "isSideSolid", "(IIILnet/minecraftforge/common/util/ForgeDirection;Z)Z", "solid", "(Ljava/lang/Object;IIILjava/lang/Object;Z)Z", null);
        forward(writer, helper, "func_72807_a", "(II)Lnet/minecraft/world/biome/BiomeGenBase;", "biome", "(Ljava/lang/Object;II)Ljava/lang/Object;", "net/minecraft/world/biome/BiomeGenBase");
        // A fixed value with 15 in bits 20 to 23 and in bits 4 to 7, which is 15728640 | 240 =
        // 15728880.
        constant(writer, "func_72802_i", "(IIII)I", (15 << 20) | (15 << 4));
        constant(writer, "func_72800_K", "()I", 256);
        // A boolean return is an int on the JVM, so the value 0 here makes the method return
        // false, and 1 further down returns true.
        constant(writer, "func_72806_N", "()Z", 0);
        forward(writer, helper, "func_72879_k", "(IIII)I", "power", "(Ljava/lang/Object;IIII)I", null);
        constant(writer, "func_72849_a", "(IIIZ)I", 15);
        forward(writer, helper, "func_72864_z", "(III)Z", "powered", "(Ljava/lang/Object;III)Z", null);
        forward(writer, helper, "func_72899_e", "(III)Z", "loaded", "(Ljava/lang/Object;III)Z", null);
        forward(writer, helper, "func_147452_c", "(IIILnet/minecraft/block/Block;II)V", "blockEvent", "(Ljava/lang/Object;IIILjava/lang/Object;II)V", null);
        forward(writer, helper, "func_147464_a", "(IIILnet/minecraft/block/Block;I)V", "schedule", "(Ljava/lang/Object;IIILjava/lang/Object;I)V", null);
        forward(writer, helper, "func_147453_f", "(IIILnet/minecraft/block/Block;)V", "comparators", "(Ljava/lang/Object;IIILjava/lang/Object;)V", null);
        constant(writer, "func_72904_c", "(IIIIII)Z", 1);
        forward(writer, helper, "func_72908_a", "(DDDLjava/lang/String;FF)V", "sound", "(Ljava/lang/Object;DDDLjava/lang/String;FF)V", null);
        forward(writer, helper, "func_72980_b", "(DDDLjava/lang/String;FFZ)V", "localSound", "(Ljava/lang/Object;DDDLjava/lang/String;FFZ)V", null);
        // Both sound methods share one body: this, the entity, the sound name and two floats sit
        // in local slots 0 to 4, and an extra constant is pushed as the exclude flag, set only for
        // the player variant.
        for (String name : List.of("func_72956_a", "func_85173_a")) { MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, name, "(" + (name.equals("func_72956_a") ? "Lnet/minecraft/entity/Entity;" : "Lnet/minecraft/entity/player/EntityPlayer;") + "Ljava/lang/String;FF)V", null, null); mv.visitCode(); mv.visitVarInsn(Opcodes.ALOAD, 0); mv.visitVarInsn(Opcodes.ALOAD, 1); mv.visitVarInsn(Opcodes.ALOAD, 2); mv.visitVarInsn(Opcodes.FLOAD, 3); mv.visitVarInsn(Opcodes.FLOAD, 4); mv.visitInsn(name.equals("func_85173_a") ? Opcodes.ICONST_1 : Opcodes.ICONST_0); mv.visitMethodInsn(Opcodes.INVOKESTATIC, helper, "entitySound", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;FFZ)V", false); mv.visitInsn(Opcodes.RETURN); mv.visitMaxs(6, 5); mv.visitEnd(); }
        forward(writer, helper, "func_72872_a", "(Ljava/lang/Class;Lnet/minecraft/util/AxisAlignedBB;)Ljava/util/List;", "entities", "(Ljava/lang/Object;Ljava/lang/Class;Ljava/lang/Object;)Ljava/util/List;", null);
        forward(writer, helper, "func_82733_a", "(Ljava/lang/Class;Lnet/minecraft/util/AxisAlignedBB;Lnet/minecraft/command/IEntitySelector;)Ljava/util/List;", "selectedEntities", "(Ljava/lang/Object;Ljava/lang/Class;Ljava/lang/Object;Ljava/lang/Object;)Ljava/util/List;", null);
        forward(writer, helper, "func_72839_b", "(Lnet/minecraft/entity/Entity;Lnet/minecraft/util/AxisAlignedBB;)Ljava/util/List;", "excludingEntity", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Ljava/util/List;", null);
        forward(writer, helper, "func_72838_d", "(Lnet/minecraft/entity/Entity;)Z", "spawn", "(Ljava/lang/Object;Ljava/lang/Object;)Z", null);
        // The binary name is built from the internal name by turning slashes into dots, which is
        // the form defineLegacyClass receives.
        writer.visitEnd(); byte[] bytecode = writer.toByteArray(); return (Class<?>) loader.getClass().getMethod("defineLegacyClass", String.class, byte[].class, int.class, int.class).invoke(loader, internal.replace('/', '.'), bytecode, 0, bytecode.length);
    }

    /**
     * Emits a method that ignores its arguments and returns the given int constant.
     */
    private static void constant(ClassWriter writer, String name, String descriptor, int value) { MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, name, descriptor, null, null); mv.visitCode(); mv.visitLdcInsn(value); mv.visitInsn(Opcodes.IRETURN); mv.visitMaxs(1, 6); mv.visitEnd(); }
    /**
     * Emits a method that loads this and then each argument with the load opcode for its type,
     * advancing the slot by the type's size. For "(J)V" that is ALOAD 0, then LLOAD 1, and slot
     * ends at 3. The return opcode follows the declared return type, and COMPUTE_MAXS makes the
     * writer recompute the stack and locals sizes given here.
     */
    private static void forward(ClassWriter writer, String helper, String method, String descriptor, String target, String targetDescriptor, String cast) { MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, method, descriptor, null, null); mv.visitCode(); mv.visitVarInsn(Opcodes.ALOAD, 0); int slot = 1; for (Type type : Type.getArgumentTypes(descriptor)) { mv.visitVarInsn(type.getOpcode(Opcodes.ILOAD), slot); slot += type.getSize(); } mv.visitMethodInsn(Opcodes.INVOKESTATIC, helper, target, targetDescriptor, false); if (cast != null) mv.visitTypeInsn(Opcodes.CHECKCAST, cast); mv.visitInsn(Type.getReturnType(descriptor).getOpcode(Opcodes.IRETURN)); mv.visitMaxs(8, slot); mv.visitEnd(); }
}
