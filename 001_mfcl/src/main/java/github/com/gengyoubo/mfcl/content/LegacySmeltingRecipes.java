/*
 * Publishes smelting recipes whose data lives in the active ModernContentBridge rather than in the
 * recipe itself. The recipe JSON and the network packet each carry only an "original" hash. Every
 * read, from JSON or from the network, calls create, which looks up the smelting definition for
 * that hash and converts its inputs and output. install must be registered on the mod bus before
 * RegisterEvent fires, and a bridge must be active whenever recipes are read.
 */
package github.com.gengyoubo.mfcl.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import github.com.gengyoubo.mfcl.bridge.LegacyCrafting;

import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegisterEvent;

public final class LegacySmeltingRecipes {
    public static final ResourceLocation TYPE = new ResourceLocation("mfcl", "legacy_smelting");
    private static final Serializer SERIALIZER = new Serializer();

    private LegacySmeltingRecipes() {}

    /**
     * Registers SERIALIZER under TYPE in the registry named by Registries.f_256764_ when
     * RegisterEvent arrives.
     */
    public static void install(IEventBus bus) {
        bus.addListener((RegisterEvent event) -> event.register(Registries.f_256764_,
                helper -> helper.register(TYPE, SERIALIZER)));
    }

    private static ModernContentBridge bridge() {
        // requireNonNull turns a missing active bridge into a NullPointerException at recipe-load
        // time.
        return Objects.requireNonNull(ModernContentBridge.active());
    }

    private static Smelting create(ResourceLocation id, String hash) {
        ModernContentBridge content = bridge();
        // This lookup sits outside the try block, so its failures propagate as they are. Only the
        // conversion failures below are wrapped as JsonParseException.
        LegacyCrafting.Smelting definition = content.crafting().smeltingDefinition(hash);
        try {
            Ingredient ingredient = LegacyCraftingRecipes.ingredient(definition.inputs(), false);
            ItemStack result = content.gameplayStack(definition.output());
            return new Smelting(id, hash, ingredient, result, definition.experience());
        } catch (Exception failure) {
            throw new JsonParseException("Cannot publish original smelting recipe " + hash, failure);
        }
    }

    /**
     * Lets the serializer read the hash back from a recipe when writing it to the network.
     */
    private interface Original { String original(); }

    private static final class Smelting extends SmeltingRecipe implements Original {
        private final String hash;

        Smelting(ResourceLocation id, String hash, Ingredient ingredient, ItemStack result, float experience) {
            // Fixed group "mfcl_legacy", MISC book category and a cook time of 200 for every
            // published recipe. Only the ingredient, result and experience come from the
            // definition.
            super(id, "mfcl_legacy", CookingBookCategory.MISC, ingredient, result, experience, 200);
            this.hash = hash;
        }

        @Override
        public String original() {
            return hash;
        }

        @Override
        public RecipeSerializer<?> m_7707_() {
            return SERIALIZER;
        }
    }

    private static final class Serializer implements RecipeSerializer<Smelting> {
        @Override
        public Smelting m_6729_(ResourceLocation id, JsonObject json) {
            // Requires an "original" string member in the JSON; other members are ignored.
            return create(id, json.get("original").getAsString());
        }

        @Override
        public Smelting m_8005_(ResourceLocation id, FriendlyByteBuf data) {
            // Read and write share the 64-character limit, so only hashes within it round-trip.
            return create(id, data.m_130136_(64));
        }

        @Override
        public void m_6178_(FriendlyByteBuf data, Smelting recipe) {
            data.m_130072_(recipe.original(), 64);
        }
    }
}
