/*
 * Publishes ordinary crafting recipes from the older content as host crafting recipes, and defers
 * all of their crafting behaviour to the active ModernContentBridge. The serializer reads only an
 * "original" hash, and create() asks the bridge's crafting facet for that definition, then builds
 * a shaped, shapeless or dynamic wrapper. Old input stacks become StackIngredient options, and
 * wildcard metadata is expanded over the item catalog. When crafting, each grid slot is turned
 * back into an old stack so the bridge can decide matching, the result and the remainders.
 * install() must run on the mod bus first, and every path needs an active bridge.
 */
package github.com.gengyoubo.mfcl.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyCrafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.AbstractIngredient;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.IIngredientSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.RegisterEvent;

/** Host recipe wrappers backed entirely by the original ordinary-crafting facet. */
public final class LegacyCraftingRecipes {
    /**
     * Registry key of the shared serializer, so recipe JSON naming this type is handed to
     * Serializer.
     */
    public static final ResourceLocation TYPE =
            new ResourceLocation("mfcl", "legacy_crafting");
    /**
     * One shared instance: every wrapper returns it, so any wrapper is written back in the same
     * hash-only form it was read from.
     */
    private static final Serializer SERIALIZER = new Serializer();
    private LegacyCraftingRecipes() { }

    /**
     * The recipe serializer is registered during RegisterEvent. The ingredient serializer is
     * registered through enqueueWork in common setup, so "mfcl:legacy_stack" ingredients can only
     * be parsed after that has run.
     */
    public static void install(IEventBus bus) {
        bus.addListener((RegisterEvent event) -> event.register(Registries.f_256764_,
                helper -> helper.register(TYPE, SERIALIZER)));
        bus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> CraftingHelper.register(
                new ResourceLocation("mfcl", "legacy_stack"),
                StackIngredient.SERIALIZER)));
    }

    /**
     * Fails fast with NullPointerException when no bridge is active, instead of failing later
     * inside a conversion.
     */
    private static ModernContentBridge bridge() { return Objects.requireNonNull(ModernContentBridge.active()); }

    /**
     * Lets the serializer recover the hash from any of the three wrappers; writing any other
     * recipe type fails on the cast.
     */
    private interface Original { String original(); }

    /**
     * Dynamic definitions return before any input is converted, so they carry no ingredients or
     * result. A failure in conversion is wrapped in a JsonParseException naming the hash. The
     * definition lookup is outside the try, so its failures are not wrapped.
     */
    private static CraftingRecipe create(ResourceLocation id, String hash) {
        ModernContentBridge content = bridge();
        LegacyCrafting.Definition definition = content.crafting().definition(hash);
        NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
        if (definition.dynamic()) return new Dynamic(id, hash);
        try {
            for (List<LegacyClientData.Stack> input : definition.inputs())
                ingredients.add(ingredient(input, definition.strictNbt()));
            ItemStack result = content.gameplayStack(definition.output());
            if (definition.shaped()) return new Shaped(id, hash, definition.width(), definition.height(), ingredients, result);
            return new Shapeless(id, hash, ingredients, result);
        } catch (Exception failure) {
            throw new JsonParseException("Cannot publish original ordinary recipe " + hash, failure);
        }
    }

    /**
     * Each old stack becomes one or more host stacks. A duplicate is dropped when it matches a
     * stack already recorded with the same wildcard flag. An empty input list becomes the shared
     * empty Ingredient constant instead of an exception.
     */
    static Ingredient ingredient(List<LegacyClientData.Stack> input, boolean strictNbt) throws Exception {
        ModernContentBridge content = bridge();
        if (input.isEmpty()) return Ingredient.f_43901_;
        ArrayList<Option> variants = new ArrayList<>();
        for (LegacyClientData.Stack old : input) {
            boolean wildcard = old.metadata() == 32767;
            // A wildcard gives every catalog entry with the same key and a concrete metadata. For
            // example, entries with metadata 0, 1 and 2 yield three candidates.
            List<LegacyClientData.Stack> candidates = wildcard
                    ? content.services().items().catalog().stream()
                            .filter(s -> s.key().equals(old.key()) && s.metadata() != 32767).toList()
                    : List.of(old);
            // This can only be reached by a wildcard that has no catalog entries. It falls back to
            // a single metadata-0, count-1 stack that keeps the old key and tag.
            if (candidates.isEmpty()) candidates = List.of(new LegacyClientData.Stack(old.key(), 0, 1, "", old.tag()));
            for (LegacyClientData.Stack candidate : candidates) {
                ItemStack mapped = content.mapStack(candidate);
                if (!mapped.m_41619_() && variants.stream().noneMatch(o ->
                        o.wildcard() == wildcard && ItemStack.m_150942_(o.stack(), mapped)))
                    variants.add(new Option(mapped, wildcard, strictNbt));
            }
        }
        // This is reached only when every candidate mapped to an empty stack.
        if (variants.isEmpty()) throw new JsonParseException("No host ingredient representation for original stack: " + input);
        return new StackIngredient(variants);
    }

    /**
     * Yields one entry per container slot, in slot order, with null for empty slots, so the
     * positions stay aligned with the grid width and height passed to the bridge. The bare
     * bridge() call fails before any slot is read.
     */
    private static List<LegacyClientData.Stack> input(CraftingContainer grid) throws Exception {
        ArrayList<LegacyClientData.Stack> result = new ArrayList<>();
        bridge();
        for (int slot = 0; slot < grid.m_6643_(); slot++) {
            ItemStack stack = grid.m_8020_(slot);
            if (stack.m_41619_()) result.add(null);
            else result.add(legacy(stack));
        }
        return result;
    }

    /**
     * A render snapshot is preferred when the bridge has one. Otherwise a copy has its tag
     * cleared, and for items that pass the m_41465_ check the original damage is set back on it
     * before conversion.
     */
    private static LegacyClientData.Stack legacy(ItemStack stack) throws Exception {
        LegacyClientData.Stack old = bridge().renderSnapshot(stack);
        if (old != null) return old;
        ItemStack clean = stack.m_41777_();
        clean.m_41751_(null);
        if (stack.m_41720_().m_41465_()) clean.m_41721_(stack.m_41773_());
        return bridge().gameplayStack(clean);
    }

    /**
     * UnsupportedOperationException from the bridge means "no match", not an error. Any other
     * failure becomes an IllegalStateException naming the hash.
     */
    private static boolean matches(String hash, CraftingContainer grid, Level level) {
        try {
            return bridge().crafting().matches(hash, grid.m_39347_(), grid.m_39346_(), input(grid),
                    bridge().services().worlds().bound(level));
        } catch (UnsupportedOperationException unsupported) { return false; }
        catch (Exception failure) { throw new IllegalStateException("Cannot match original ordinary recipe " + hash, failure); }
    }

    private static ItemStack assemble(String hash, CraftingContainer grid) {
        try {
            LegacyClientData.Stack result = bridge().crafting().assemble(hash, grid.m_39347_(), grid.m_39346_(), input(grid));
            // A null result from the bridge is shown as an empty stack.
            return result == null ? ItemStack.f_41583_ : bridge().gameplayStack(result);
        } catch (Exception failure) { throw new IllegalStateException("Cannot assemble original ordinary recipe " + hash, failure); }
    }

    /**
     * The list starts filled with empty stacks, one per slot. Only slots where the bridge returns
     * a non-null remainder are replaced, and empty slots are passed to it as null.
     */
    private static NonNullList<ItemStack> remaining(CraftingContainer grid) {
        NonNullList<ItemStack> result = NonNullList.m_122780_(grid.m_6643_(), ItemStack.f_41583_);
        try {
            List<LegacyClientData.Stack> input = input(grid);
            for (int index = 0; index < input.size(); index++) {
                LegacyClientData.Stack old = bridge().crafting().remainder(input.get(index));
                if (old != null) result.set(index, bridge().gameplayStack(old));
            }
            return result;
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot evaluate original crafting container items", failure);
        }
    }

    /**
     * The superclass gets the converted ingredients and result, but matching, assembly and
     * remainders are all overridden to go to the bridge by hash.
     */
    private static final class Shaped extends ShapedRecipe implements Original {
        private final String hash;
        Shaped(ResourceLocation id, String hash, int width, int height,
               NonNullList<Ingredient> input, ItemStack result) {
            super(id, "mfcl_legacy", CraftingBookCategory.MISC, width, height, input, result);
            this.hash = hash;
        }
        @Override public String original() { return hash; }
        @Override public RecipeSerializer<?> m_7707_() { return SERIALIZER; }
        @Override public boolean m_5818_(CraftingContainer grid, Level level) { return LegacyCraftingRecipes.matches(hash, grid, level); }
        @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess access) { return LegacyCraftingRecipes.assemble(hash, grid); }
        public NonNullList<ItemStack> getRemainingItems(CraftingContainer grid) { return LegacyCraftingRecipes.remaining(grid); }
        /**
         * Both remainder entry points return the same bridge-computed list.
         */
        @Override public NonNullList<ItemStack> m_7457_(CraftingContainer grid) { return getRemainingItems(grid); }
    }

    /**
     * Same delegation as Shaped. Note that the superclass takes the result before the ingredient
     * list.
     */
    private static final class Shapeless extends ShapelessRecipe implements Original {
        private final String hash;
        Shapeless(ResourceLocation id, String hash, NonNullList<Ingredient> input, ItemStack result) {
            super(id, "mfcl_legacy", CraftingBookCategory.MISC, result, input);
            this.hash = hash;
        }
        @Override public String original() { return hash; }
        @Override public RecipeSerializer<?> m_7707_() { return SERIALIZER; }
        @Override public boolean m_5818_(CraftingContainer grid, Level level) { return LegacyCraftingRecipes.matches(hash, grid, level); }
        @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess access) { return LegacyCraftingRecipes.assemble(hash, grid); }
        public NonNullList<ItemStack> getRemainingItems(CraftingContainer grid) { return LegacyCraftingRecipes.remaining(grid); }
        @Override public NonNullList<ItemStack> m_7457_(CraftingContainer grid) { return getRemainingItems(grid); }
    }

    /**
     * Has no ingredients or fixed result, so every decision comes from the bridge at craft time.
     */
    private static final class Dynamic extends CustomRecipe implements Original {
        private final String hash;
        Dynamic(ResourceLocation id, String hash) { super(id, CraftingBookCategory.MISC); this.hash = hash; }
        @Override public String original() { return hash; }
        @Override public RecipeSerializer<?> m_7707_() { return SERIALIZER; }
        public boolean matches(CraftingContainer grid, Level level) { return LegacyCraftingRecipes.matches(hash, grid, level); }
        public ItemStack assemble(CraftingContainer grid, RegistryAccess access) { return LegacyCraftingRecipes.assemble(hash, grid); }
        /**
         * Fits any grid with at least two slots: 1x1 gives 1 and is rejected, while 2x1 gives 2
         * and is accepted.
         */
        @Override public boolean m_8004_(int width, int height) { return width * height >= 2; }
        public NonNullList<ItemStack> getRemainingItems(CraftingContainer grid) { return LegacyCraftingRecipes.remaining(grid); }
        @Override public NonNullList<ItemStack> m_7457_(CraftingContainer grid) { return getRemainingItems(grid); }
        /**
         * The host hooks forward to the public matches and assemble methods, so both names behave
         * the same way.
         */
        @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess access) { return assemble(grid, access); }
        @Override public boolean m_5818_(CraftingContainer grid, Level level) { return matches(grid, level); }
    }

    /**
     * Both read paths rebuild the recipe through create(), so a receiving side needs an active
     * bridge that knows the same hash. The network string is limited to 64 characters on both read
     * and write.
     */
    private static final class Serializer implements RecipeSerializer<CraftingRecipe> {
        @Override public CraftingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return LegacyCraftingRecipes.create(id, json.get("original").getAsString());
        }
        @Override public CraftingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf data) {
            return LegacyCraftingRecipes.create(id, data.m_130136_(64));
        }
        @Override public void m_6178_(FriendlyByteBuf data, CraftingRecipe recipe) {
            data.m_130072_(((Original) recipe).original(), 64);
        }
    }

    /**
     * When wildcard is set, metadata is ignored. When strictNbt is set, the tags must also agree
     * under the bridge's comparison.
     */
    record Option(ItemStack stack, boolean wildcard, boolean strictNbt) { }

    /**
     * isSimple() returns false, so matching goes through test() rather than an item-only
     * comparison.
     */
    static final class StackIngredient extends AbstractIngredient {
        private final List<Option> options;
        /**
         * The copy decouples the options from the caller's list, and null options are rejected.
         */
        StackIngredient(List<Option> options) { this.options = List.copyOf(options); }
        @Override public boolean isSimple() { return false; }
        @Override public IIngredientSerializer<StackIngredient> getSerializer() { return SERIALIZER; }
        /**
         * Copies are handed out, so callers cannot change the stored option stacks.
         */
        @Override public ItemStack[] m_43908_() {
            return options.stream().map(o -> o.stack().m_41777_()).toArray(ItemStack[]::new);
        }
        @Override public boolean m_43947_() { return options.isEmpty(); }
        /**
         * An option matches when the item agrees, the metadata agrees unless it is a wildcard, and
         * the tags agree when strictNbt is set. If the tag comparison throws, false is returned at
         * once and later options are not tried.
         */
        @Override public boolean test(ItemStack stack) {
            if (stack == null || stack.m_41619_()) return false;
            for (Option option : options) {
                if (!ItemStack.m_41656_(stack, option.stack())) continue;
                if (!option.wildcard() && ModernContentBridge.metadata(stack)
                        != ModernContentBridge.metadata(option.stack())) continue;
                try {
                    if (!option.strictNbt() || bridge().services().items().tagsEqual(
                            LegacyCraftingRecipes.legacy(stack), legacy(option.stack()))) return true;
                } catch (Exception unsupported) {
                    return false;
                }
            }
            return false;
        }
        /**
         * Each option is written with its item id, its flags and its tag, if present, as a string,
         * under type "mfcl:legacy_stack".
         */
        @Override public JsonElement m_43942_() {
            JsonObject json = new JsonObject();
            json.addProperty("type", "mfcl:legacy_stack");
            JsonArray values = new JsonArray();
            for (Option option : options) {
                JsonObject value = new JsonObject();
                value.addProperty("item", BuiltInRegistries.f_257033_.m_7981_(option.stack().m_41720_()).toString());
                value.addProperty("wildcard", option.wildcard());
                value.addProperty("strict_nbt", option.strictNbt());
                if (option.stack().m_41782_()) value.addProperty("nbt", option.stack().m_41783_().toString());
                values.add(value);
            }
            json.add("options", values);
            return json;
        }

        /**
         * The network form is a varint count followed by, for each option, its stack, its wildcard
         * flag and its strictNbt flag, in that order. write() and the buffer parse() must keep
         * that order.
         */
        private static final IIngredientSerializer<StackIngredient> SERIALIZER =
                new IIngredientSerializer<>() {
            @Override
            public StackIngredient parse(FriendlyByteBuf data) {
                int size = data.m_130242_();
                // The count must lie between 1 and 4096, so a malformed packet cannot ask for an
                // empty or huge option list. The JSON path has no such bound.
                if (size < 1 || size > 4096) throw new IllegalArgumentException("Invalid old ingredient alternatives");
                ArrayList<Option> values = new ArrayList<>();
                for (int index = 0; index < size; index++) {
                    values.add(new Option(data.m_130267_(), data.readBoolean(), data.readBoolean()));
                }
                return new StackIngredient(values);
            }
            @Override
            public StackIngredient parse(JsonObject json) {
                ArrayList<Option> values = new ArrayList<>();
                for (JsonElement value : json.getAsJsonArray("options")) {
                    JsonObject option = value.getAsJsonObject();
                    // Reads the stack with its NBT. A missing "wildcard" or "strict_nbt" key
                    // defaults to false.
                    values.add(new Option(CraftingHelper.getItemStack(option, true),
                            option.has("wildcard") && option.get("wildcard").getAsBoolean(),
                            option.has("strict_nbt") && option.get("strict_nbt").getAsBoolean()));
                }
                return new StackIngredient(values);
            }
            @Override
            public void write(FriendlyByteBuf data, StackIngredient ingredient) {
                data.m_130130_(ingredient.options.size());
                for (Option option : ingredient.options) {
                    data.m_130055_(option.stack());
                    data.writeBoolean(option.wildcard());
                    data.writeBoolean(option.strictNbt());
                }
            }
        };
    }
}
