/*
 * Turns host item, block and entity ids into keys the legacy runtime understands. Each id is first
 * checked against the host registries, then it reuses an existing legacy mapping if
 * ModernContentBridge has one, or else builds and registers a new legacy object through the legacy
 * class loader inside the legacy context. Forward caches (items, blocks, entities, entityClasses)
 * and reverse caches (reverseItems, reverseBlocks) are filled together, so the later stack and
 * block conversions can translate in both directions. Every method that reads or writes the caches
 * is synchronized on the instance.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.api.LegacyHostRepresentations;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyHostRegistry;
import github.com.gengyoubo.mfcl.bridge.UnmappedLegacyBlockException;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** Exposes host items, blocks and entities to legacy code, registering legacy stand-ins where no mapping exists. */
public final class HostRepresentations implements LegacyHostRepresentations {
    /**
     * Supplies the legacy class loader, the inLegacy execution wrapper and lookups of existing
     * legacy mappings.
     */
    private final ModernContentBridge content;
    /**
     * Keyed by object identity, not equals. block() also puts a block's item here, so
     * stack(ItemStack) can resolve block items.
     */
    private final Map<Item, LegacyStack> items = new IdentityHashMap<>();
    private final Map<Block, LegacyStack> blocks = new IdentityHashMap<>();
    /**
     * Keyed by the raw id string as passed to entity(). The value is the legacy entity name it
     * matched or registered.
     */
    private final Map<String, String> entities = new HashMap<>();
    /**
     * Holds the legacy class for each resolved entity id, read by entityClass.
     */
    private final Map<String, Class<?>> entityClasses = new HashMap<>();
    /**
     * Filled only for generated keys, so stack(LegacyClientData.Stack) can turn back only those
     * keys.
     */
    private final Map<String, Item> reverseItems = new HashMap<>();
    /**
     * Inverse of blocks for generated keys only, used by block(HostWorldAccess.Block).
     */
    private final Map<String, Block> reverseBlocks = new HashMap<>();

    HostRepresentations(ModernContentBridge content) { this.content = content; }

    private static ResourceLocation id(String value) { return new ResourceLocation(value); }
    /**
     * Every colon becomes a slash, e.g. key("item", "mod:thing") gives "mfcl_host:item/mod/thing".
     */
    private static String key(String kind, String value) { return "mfcl_host:" + kind + "/" + value.replace(':', '/'); }

    /**
     * Unchecked exceptions from the work pass through unchanged. Checked ones are wrapped in
     * IllegalStateException, so the callers need no throws clause.
     */
    private <T> T legacy(Callable<T> work) {
        try {
            return this.content.services().items().inLegacy(work);
        } catch (RuntimeException failure) {
            throw failure;
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot register host representation", failure);
        }
    }

    /**
     * Block items go to block() with their block's id, so a block and its item share one legacy
     * key. Other items first try gameplayStack and return a count-1 copy of that mapping. Only
     * when it throws UnsupportedOperationException does the method build a new legacy Item, set
     * its name to the generated key, register it and add a label.
     */
    @Override
    public synchronized LegacyStack item(String value) {
        ResourceLocation name = id(value);
        // Unknown ids fail before any cache or legacy work happens.
        if (!BuiltInRegistries.f_257033_.m_7804_(name)) throw new IllegalArgumentException("Unknown host item: " + value);
        Item item = BuiltInRegistries.f_257033_.m_7745_(name);
        if (item instanceof BlockItem blockItem) return block(BuiltInRegistries.f_256975_.m_7981_(blockItem.m_40614_()).toString());
        if (this.items.containsKey(item)) return this.items.get(item);
        try {
            // This mapped result is returned without being stored in items.
            var original = this.content.gameplayStack(new ItemStack(item));
            return new LegacyStack(original.key(), original.metadata(), 1, "");
        } catch (UnsupportedOperationException ignored) {
            return legacy(() -> {
                ClassLoader loader = this.content.services().loader();
                Class<?> type = loader.loadClass("net.minecraft.item.Item");
                Object old = type.getConstructor().newInstance();
                String key = key("item", value);
                // The label registered below uses the same key, as item.<key>.name.
                type.getMethod("func_77655_b", String.class).invoke(old, key);
                LegacyHostRegistry.registerItem(loader, key, old);
                LegacyHostRegistry.label(loader, "item." + key + ".name",
                        () -> new ItemStack(item).m_41786_().getString());
                LegacyStack stack = new LegacyStack(key, 0, 1, "");
                this.items.put(item, stack);
                this.reverseItems.put(key, item);
                return stack;
            });
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     * Tries the existing mapping first. legacyBlock maps the block's default state to a legacy key
     * and metadata, that key is looked up in the legacy block registry, and the block is asked for
     * its item form. Only UnmappedLegacyBlockException leads to generating a new legacy Block with
     * an ItemBlock.
     */
    @Override
    public synchronized LegacyStack block(String value) {
        ResourceLocation name = id(value);
        if (!BuiltInRegistries.f_256975_.m_7804_(name)) throw new IllegalArgumentException("Unknown host block: " + value);
        Block block = BuiltInRegistries.f_256975_.m_7745_(name);
        if (this.blocks.containsKey(block)) return this.blocks.get(block);
        try {
            var original = this.content.legacyBlock(block.m_49966_());
            return legacy(() -> {
                ClassLoader loader = this.content.services().loader();
                Object registry = loader.loadClass("net.minecraft.block.Block").getField("field_149771_c").get(null);
                Object old = registry.getClass().getMethod("func_82594_a", String.class).invoke(registry, original.legacyKey());
                Object item = loader.loadClass("net.minecraft.item.Item").getMethod("func_150898_a", loader.loadClass("net.minecraft.block.Block"))
                        .invoke(null, old);
                // When the legacy block has no item form, null is returned and nothing is cached.
                if (item == null) return null;
                return new LegacyStack(original.legacyKey(), original.metadata(), 1, "");
            });
        } catch (UnmappedLegacyBlockException ignored) {
            return legacy(() -> {
                ClassLoader loader = this.content.services().loader();
                Class<?> type = loader.loadClass("net.minecraft.block.Block");
                Class<?> material = loader.loadClass("net.minecraft.block.material.Material");
                // setAccessible lets the constructor be called even when it is not public.
                Constructor<?> constructor = type.getDeclaredConstructor(material);
                constructor.setAccessible(true);
                // Every generated block is built with the same Material constant read from the
                // legacy class.
                Object old = constructor.newInstance(material.getField("field_151576_e").get(null));
                String key = key("block", value);
                type.getMethod("func_149663_c", String.class).invoke(old, key);
                Object item = loader.loadClass("net.minecraft.item.ItemBlock").getConstructor(type).newInstance(old);
                // The block and its ItemBlock are registered together under one key.
                LegacyHostRegistry.registerBlock(loader, key, old, item);
                LegacyHostRegistry.label(loader, "tile." + key + ".name", () -> block.m_49954_().getString());
                LegacyStack stack = new LegacyStack(key, 0, 1, "");
                this.blocks.put(block, stack);
                this.reverseBlocks.put(key, block);
                // Unless the block's item is the Items constant compared here, the item is mapped
                // to the same stack, so stack(ItemStack) resolves it without a second
                // registration.
                if (block.m_5456_() != Items.f_41852_) {
                    this.items.put(block.m_5456_(), stack);
                    this.reverseItems.put(key, block.m_5456_());
                }
                return stack;
            });
        }
    }

    /**
     * For the minecraft namespace it derives a legacy-style name from the path, either through the
     * fixed table or by dropping underscores. It then matches that name case-insensitively against
     * the legacy EntityList name map; e.g. cave_spider becomes cavespider, which matches a key
     * such as CaveSpider if present. Otherwise, or when nothing matches, it generates a new
     * EntityLiving subclass and registers it.
     */
    @Override
    public synchronized String entity(String value) {
        ResourceLocation name = id(value);
        if (!BuiltInRegistries.f_256780_.m_7804_(name)) throw new IllegalArgumentException("Unknown host entity: " + value);
        // The cache is keyed by the string as given, so "minecraft:pig" and "pig" are cached
        // separately.
        if (this.entities.containsKey(value)) return this.entities.get(value);
        return legacy(() -> {
            ClassLoader loader = this.content.services().loader();
            Class<?> list = loader.loadClass("net.minecraft.entity.EntityList");
            // This is the live legacy name-to-class map, so the put below makes the generated
            // class visible to legacy code.
            @SuppressWarnings("unchecked") Map<String, Class<?>> names = (Map<String, Class<?>>) list.getField("field_75625_b").get(null);
            String requested = Map.ofEntries(
                    Map.entry("experience_orb", "XPOrb"), Map.entry("zombified_piglin", "PigZombie"),
                    Map.entry("mooshroom", "MushroomCow"), Map.entry("snow_golem", "SnowMan"),
                    Map.entry("iron_golem", "VillagerGolem"), Map.entry("item", "Item"),
                    Map.entry("tnt", "PrimedTnt"), Map.entry("falling_block", "FallingSand"))
                    .getOrDefault(name.m_135815_(), name.m_135815_().replace("_", ""));
            // Other namespaces skip matching and always get a generated class.
            if (name.m_135827_().equals("minecraft")) {
                for (var entry : names.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(requested)) {
                        this.entities.put(value, entry.getKey());
                        this.entityClasses.put(value, entry.getValue());
                        return entry.getKey();
                    }
                }
            }

            // No legacy counterpart: generate a bare EntityLiving subclass with no-op NBT read/write.
            String key = key("entity", value);
            // The hex of the UTF-8 id keeps each binary name distinct and valid, e.g. "a:b" gives
            // Entity_613a62.
            String binary = "github/com/gengyoubo/mfcl/legacy1710/host/Entity_"
                    + HexFormat.of().formatHex(value.getBytes(StandardCharsets.UTF_8));
            // COMPUTE_MAXS recomputes stack and local sizes, so the visitMaxs arguments below do
            // not matter.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, binary, null, "net/minecraft/entity/EntityLiving", null);
            // The only constructor takes a legacy World and just calls the superclass constructor
            // with it.
            MethodVisitor constructor = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "(Lnet/minecraft/world/World;)V", null, null);
            constructor.visitCode();
            constructor.visitVarInsn(Opcodes.ALOAD, 0);
            constructor.visitVarInsn(Opcodes.ALOAD, 1);
            constructor.visitMethodInsn(Opcodes.INVOKESPECIAL, "net/minecraft/entity/EntityLiving", "<init>",
                    "(Lnet/minecraft/world/World;)V", false);
            constructor.visitInsn(Opcodes.RETURN);
            constructor.visitMaxs(0, 0);
            constructor.visitEnd();
            for (String method : List.of("func_70037_a", "func_70014_b")) {
                // Each stub takes one NBTTagCompound and returns at once, whatever the tag holds.
                MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, method, "(Lnet/minecraft/nbt/NBTTagCompound;)V", null, null);
                mv.visitCode();
                mv.visitInsn(Opcodes.RETURN);
                mv.visitMaxs(0, 2);
                mv.visitEnd();
            }
            writer.visitEnd();
            byte[] bytes = writer.toByteArray();
            // defineLegacyClass is found reflectively on the loader's runtime class, so the loader
            // must expose that method with this signature or the call throws.
            Class<?> type = (Class<?>) loader.getClass().getMethod("defineLegacyClass", String.class, byte[].class, int.class, int.class)
                    .invoke(loader, binary.replace('/', '.'), bytes, 0, bytes.length);
            // Registers both directions of EntityList: name to class here, class to name on the
            // next line.
            names.put(key, type);
            ((Map<Class<?>, String>) list.getField("field_75626_c").get(null)).put(type, key);
            LegacyHostRegistry.label(loader, "entity." + key + ".name",
                    () -> BuiltInRegistries.f_256780_.m_7745_(name).m_20676_().getString());
            this.entities.put(value, key);
            this.entityClasses.put(value, type);
            return key;
        });
    }

    /**
     * Returns null unless entity() already ran for this exact string.
     */
    public synchronized String entityClass(String id) {
        var type = this.entityClasses.get(id);
        return type == null ? null : type.getName();
    }

    /**
     * Uses the items cache only, so items never passed through item() or block() give null. The
     * count and display name come from the host stack; the key and metadata come from the cached
     * mapping.
     */
    public synchronized LegacyClientData.Stack stack(ItemStack stack) {
        LegacyStack old = this.items.get(stack.m_41720_());
        return old == null ? null : new LegacyClientData.Stack(old.key(), old.metadata(), stack.m_41613_(),
                stack.m_41786_().getString(), "");
    }

    /**
     * Unknown keys give the empty ItemStack constant rather than null.
     */
    public synchronized ItemStack stack(LegacyClientData.Stack stack) {
        Item item = this.reverseItems.get(stack.key());
        return item == null ? ItemStack.f_41583_ : new ItemStack(item, stack.count());
    }

    /**
     * Only blocks generated by block(String) are in this cache, so mapped blocks give null here.
     */
    public synchronized HostWorldAccess.Block block(BlockState state) {
        LegacyStack old = this.blocks.get(state.m_60734_());
        return old == null ? null : new HostWorldAccess.Block(old.key(), 0);
    }

    /**
     * Returns the default state of the generated block; no per-state data is kept.
     */
    public synchronized BlockState block(HostWorldAccess.Block old) {
        Block block = this.reverseBlocks.get(old.legacyKey());
        return block == null ? null : block.m_49966_();
    }
}
