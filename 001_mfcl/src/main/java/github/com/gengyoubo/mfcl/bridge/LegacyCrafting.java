/*
 * Reads a legacy runtime's crafting and furnace recipes through reflection and keeps only the
 * recipes that involve an item whose key does not start with "minecraft:". Each kept recipe
 * becomes a hash-keyed record that can later be matched and assembled by calling back into the
 * original recipe object. The constructor does all capture inside services.items().inLegacy: it
 * walks the crafting list, converts standard shaped and shapeless recipes into Definitions, keeps
 * custom mod classes as opaque dynamic ones, then captures smelting and hands every kept recipe to
 * preserveCrafting. The originals map ties each hash back to its recipe, and matches and assemble
 * rebuild an InventoryCrafting grid from snapshots to query it.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LegacyCrafting {
    /**
     * One crafting recipe. The hash is its key into originals. Dynamic entries carry no dimensions
     * or inputs. Inputs holds one list of accepted alternatives per slot, and a null recipe entry
     * becomes an empty list.
     */
    public record Definition(String hash, boolean shaped, boolean dynamic, boolean strictNbt,
                             int width, int height, List<List<LegacyClientData.Stack>> inputs,
                             LegacyClientData.Stack output) {
    }
    /**
     * As built by captureSmelting, inputs always holds exactly one stack.
     */
    public record Smelting(String hash, List<LegacyClientData.Stack> inputs,
                           LegacyClientData.Stack output, float experience) {
    }
    private final LegacyServices services;
    /**
     * Insertion-ordered map from hash to recipe object. Through putIfAbsent, the first recipe seen
     * for a hash wins.
     */
    private final Map<String, Object> originals = new LinkedHashMap<>();
    private final List<Definition> definitions = new ArrayList<>();
    private final List<Smelting> smelting = new ArrayList<>();
    /**
     * Rejects smelting entries whose input and output identities hash the same as one already
     * added.
     */
    private final Set<String> smeltingHashes = new HashSet<>();
    private final List<String> diagnostics = new ArrayList<>();
    @SuppressWarnings({"unchecked", "rawtypes"})
    public LegacyCrafting(LegacyServices services) throws Exception {
        this.services = services;
        services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> manager = loader.loadClass("net.minecraft.item.crafting.CraftingManager");
            Class<?> recipeType = loader.loadClass("net.minecraft.item.crafting.IRecipe");
            // Retained recipes include the kept mod recipes that are later rejected with a
            // diagnostic, because retained.add runs before validation.
            List<Object> retained = new ArrayList<>();
            // The index makes dynamic recipes of the same class distinct, so their hashes depend
            // on encounter order. For example, the second recipe of class a.B hashes
            // "a.B|dynamic=1".
            int dynamicIndex = 0;
            Class<?> plainShaped = loader.loadClass("net.minecraft.item.crafting.ShapedRecipes"),
                    plainShapeless = loader.loadClass("net.minecraft.item.crafting.ShapelessRecipes"),
                    oreShaped = loader.loadClass("net.minecraftforge.oredict.ShapedOreRecipe"),
                    oreShapeless = loader.loadClass("net.minecraftforge.oredict.ShapelessOreRecipe");
            for (Object recipe : (List<?>) manager.getMethod("func_77592_b").invoke(manager
                    .getMethod("func_77594_a").invoke(null))) {
                String type = recipe.getClass().getName();
                Object result = recipeType.getMethod("func_77571_b").invoke(recipe);
                LegacyClientData.Stack output = result == null ? null : services.items()
                        .snapshot(result);
                boolean shaped = plainShaped.isInstance(recipe)
                        || oreShaped.isInstance(recipe);
                boolean shapeless = plainShapeless.isInstance(recipe)
                        || oreShapeless.isInstance(recipe);
                // Recipes that belong to neither family but live in the net.minecraft or
                // net.minecraftforge packages are dropped without being retained.
                if (!shaped && !shapeless) {
                    // Custom recipe classes from mods are kept as opaque dynamic recipes
                    if (!type.startsWith("net.minecraft.")
                            && !type.startsWith("net.minecraftforge.")) {
                        retained.add(recipe);
                        String hash = hash(type + "|dynamic=" + dynamicIndex++);
                        originals.put(hash, recipe);
                        definitions.add(new Definition(hash, false, true, false,
                                0, 0, List.of(), output));
                    }
                    continue;
                }
                List<List<LegacyClientData.Stack>> input = new ArrayList<>();
                int width = 0, height = 0;
                // The plain classes are tested first, so their subclasses read the named fields.
                // The ore classes read their inputs through getInput, and shapeless recipes keep
                // width and height at 0.
                if (plainShaped.isInstance(recipe)) {
                    width = (Integer) field(recipe, "field_77576_b");
                    height = (Integer) field(recipe, "field_77577_c");
                    for (Object entry : (Object[]) field(recipe, "field_77574_d")) {
                        input.add(alternatives(entry));
                    }
                } else if (plainShapeless.isInstance(recipe)) {
                    for (Object entry : (List<?>) field(recipe, "field_77579_b")) {
                        input.add(alternatives(entry));
                    }
                } else if (shaped) {
                    width = (Integer) field(recipe, "width");
                    height = (Integer) field(recipe, "height");
                    for (Object entry : (Object[]) recipe.getClass().getMethod("getInput")
                            .invoke(recipe)) {
                        input.add(alternatives(entry));
                    }
                } else {
                    for (Object entry : (List<?>) recipe.getClass().getMethod("getInput")
                            .invoke(recipe)) {
                        input.add(alternatives(entry));
                    }
                }
                // Because && binds tighter than ||, a recipe counts as a mod recipe if it has a
                // non-vanilla output or any non-vanilla input alternative. A null output with a
                // mod input still passes here and is rejected below.
                boolean mod = output != null && !output.key().startsWith("minecraft:")
                        || input.stream().flatMap(List::stream)
                        .anyMatch(s -> !s.key().startsWith("minecraft:"));
                if (!mod) continue;
                retained.add(recipe);
                // Shapeless recipes have width and height 0, so only the limit of nine slots
                // applies to them.
                if (output == null || input.isEmpty() || input.size() > 9 ||
                        shaped && (width > 3 || height > 3)) {
                    diagnostics.add("Invalid ordinary recipe dimensions/output: " + type);
                    continue;
                }
                // The canonical form is type, dimensions and output identity, then each slot's
                // alternatives ending in ";" with "/" closing each slot. For type T, width 2,
                // height 1, output identity O and slots [[A],[]], it is "T|2|1|O|A;//". Identical
                // recipes therefore collapse to one hash.
                String canonical = type + "|" + width + "|" + height + "|"
                        + identity(output) + "|";
                for (List<LegacyClientData.Stack> slot : input) {
                    for (LegacyClientData.Stack stack : slot) {
                        canonical += identity(stack) + ";";
                    }
                    canonical += "/";
                }
                // The mirrored flag and the field_92101_f value keep recipes that differ only in
                // these settings from sharing a hash.
                if (oreShaped.isInstance(recipe)) {
                    canonical += "mirror=" + field(recipe, "mirrored");
                }
                if (plainShaped.isInstance(recipe)) {
                    canonical += "copyTag=" + field(recipe, "field_92101_f");
                }
                String hash = hash(canonical);
                // Subclasses of the standard recipe types may inspect NBT in their own matching
                boolean strictNbt = recipe.getClass() != plainShaped
                        && recipe.getClass() != plainShapeless && recipe.getClass() != oreShaped
                        && recipe.getClass() != oreShapeless;
                // A non-null result means the hash already exists. The duplicate adds no second
                // Definition, but it stays in retained.
                if (originals.putIfAbsent(hash, recipe) == null) {
                    definitions.add(new Definition(hash, shaped, false, strictNbt, width, height,
                            input.stream().map(List::copyOf).toList(), output));
                }
            }
            captureSmelting(loader);
            services.items().preserveCrafting(retained);
            return null;
        });
    }
    /**
     * Walks the map returned for the static owner and skips null keys or values. Both sides are
     * snapshotted, and only pairs with a non-vanilla side are kept. Experience comes from passing
     * the output stack to func_151398_b. The hash is "smelting|" plus the input identity, "|" and
     * the output identity.
     */
    private void captureSmelting(ClassLoader loader) throws Exception {
        Class<?> furnaceType = loader.loadClass("net.minecraft.item.crafting.FurnaceRecipes");
        Object owner = furnaceType.getMethod("func_77602_a").invoke(null);
        Map<?, ?> recipes = (Map<?, ?>) furnaceType.getMethod("func_77599_b").invoke(owner);
        for (Map.Entry<?, ?> entry : recipes.entrySet()) {
            Object key = entry.getKey(), value = entry.getValue();
            if (key == null || value == null) continue;
            LegacyClientData.Stack input = services.items().snapshot(key);
            LegacyClientData.Stack output = services.items().snapshot(value);
            boolean mod = !input.key().startsWith("minecraft:")
                    || !output.key().startsWith("minecraft:");
            if (!mod) continue;
            float experience = (Float) furnaceType.getMethod("func_151398_b",
                    loader.loadClass("net.minecraft.item.ItemStack")).invoke(owner, value);
            String hash = hash("smelting|" + identity(input) + "|" + identity(output));
            if (smeltingHashes.add(hash)) smelting.add(new Smelting(hash, List.of(input), output,
                    experience));
        }
    }
    /**
     * For key "mod:ore", metadata 2 and count 1, the identity is "mod:ore@2x1" followed by the
     * tag's string form.
     */
    private static String identity(LegacyClientData.Stack stack) {
        return stack.key() + "@" + stack.metadata() + "x" + stack.count() + stack.tag();
    }
    @SuppressWarnings("unchecked")
    private List<LegacyClientData.Stack> alternatives(Object value) throws Exception {
        if (value == null) return List.of();
        List<LegacyClientData.Stack> result = new ArrayList<>();
        if (value instanceof List<?> list) {
            for (Object stack : list) result.add(services.items().snapshot(stack));
        } else result.add(services.items().snapshot(value));
        return result;
    }
    /**
     * Returns the SHA-256 digest of the UTF-8 bytes as 64 lowercase hex characters.
     */
    private static String hash(String input) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest(input.getBytes(StandardCharsets.UTF_8)));
    }
    /**
     * Walks up the superclass chain, so fields declared privately in a parent of a recipe subclass
     * are still found. It throws NoSuchFieldException with the name when no class declares it.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
    public List<Definition> definitions() { return List.copyOf(definitions); }
    public List<Smelting> smelting() { return List.copyOf(smelting); }
    public List<String> diagnostics() { return List.copyOf(diagnostics); }
    /**
     * Linear search over definitions. An unknown hash throws IllegalArgumentException.
     */
    public Definition definition(String hash) {
        return definitions.stream().filter(d -> d.hash().equals(hash)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(
                        "Unknown original crafting recipe: " + hash));
    }
    public Smelting smeltingDefinition(String hash) {
        return smelting.stream().filter(d -> d.hash().equals(hash)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(
                        "Unknown original smelting recipe: " + hash));
    }
    /**
     * The array length is input.size(), not width times height. Null entries leave that slot
     * empty. The grid is built with a null container.
     */
    private Object grid(int width, int height, List<LegacyClientData.Stack> input) throws Exception {
        ClassLoader loader = services.loader();
        Class<?> type = loader.loadClass("net.minecraft.inventory.InventoryCrafting");
        Object grid = type.getConstructor(loader.loadClass("net.minecraft.inventory.Container"),
                        int.class, int.class).newInstance(null, width, height);
        Object contents = Array.newInstance(loader.loadClass("net.minecraft.item.ItemStack"),
                input.size());
        for (int index = 0; index < input.size(); index++) {
            if (input.get(index) != null) {
                Array.set(contents, index, services.items().materialize(input.get(index)));
            }
        }
        // Replace the grid's backing stack array directly, bypassing container callbacks
        Field field = type.getDeclaredField("field_70466_a");
        field.setAccessible(true);
        field.set(grid, contents);
        return grid;
    }
    public boolean matches(String hash, int width, int height,
                           List<LegacyClientData.Stack> input) throws Exception {
        return matches(hash, width, height, input, null);
    }
    /**
     * Invokes func_77569_a on the original recipe with a freshly built grid. The four-argument
     * overload passes a null world. For an unknown hash, originals.get yields null, and the
     * reflective instance call then throws.
     */
    public boolean matches(String hash, int width, int height,
                           List<LegacyClientData.Stack> input, Object world) throws Exception {
        return (Boolean) services.items().inLegacy(() -> services.loader()
                .loadClass("net.minecraft.item.crafting.IRecipe").getMethod("func_77569_a",
                        services.loader().loadClass("net.minecraft.inventory.InventoryCrafting"),
                        services.loader().loadClass("net.minecraft.world.World"))
                .invoke(originals.get(hash), grid(width, height, input), world));
    }
    /**
     * Calls func_77572_b on a rebuilt grid and snapshots the result. A null result is returned as
     * null.
     */
    public LegacyClientData.Stack assemble(String hash, int width, int height,
                                           List<LegacyClientData.Stack> input) throws Exception {
        return services.items().inLegacy(() -> {
            Object value = services.loader().loadClass("net.minecraft.item.crafting.IRecipe")
                    .getMethod("func_77572_b", services.loader()
                            .loadClass("net.minecraft.inventory.InventoryCrafting"))
                    .invoke(originals.get(hash), grid(width, height, input));
            return value == null ? null : services.items().snapshot(value);
        });
    }
    /**
     * A null input returns null without entering the legacy scope. Otherwise the stack is
     * materialized and its item is asked hasContainerItem. The method returns a snapshot of
     * getContainerItem, or null when the item has none or the result is null.
     */
    public LegacyClientData.Stack remainder(LegacyClientData.Stack input) throws Exception {
        if (input == null) return null;
        return services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> stack = loader.loadClass("net.minecraft.item.ItemStack");
            Object value = services.items().materialize(input);
            Object item = stack.getMethod("func_77973_b").invoke(value);
            Class<?> type = loader.loadClass("net.minecraft.item.Item");
            if (!(Boolean) type.getMethod("hasContainerItem", stack).invoke(item, value)) {
                return null;
            }
            Object result = type.getMethod("getContainerItem", stack).invoke(item, value);
            return result == null ? null : services.items().snapshot(result);
        });
    }
}
