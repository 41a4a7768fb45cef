// Stand-in for Forge 47's net.minecraftforge.common.crafting.CraftingHelper: custom ingredient types and JSON item stacks.
package net.minecraftforge.common.crafting;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class CraftingHelper {
    private static final Map<ResourceLocation, IIngredientSerializer<?>> INGREDIENTS = new HashMap<>();

    private CraftingHelper() {}

    public static synchronized <T extends Ingredient> IIngredientSerializer<T> register(ResourceLocation key, IIngredientSerializer<T> serializer) {
        if (INGREDIENTS.putIfAbsent(key, serializer) != null) throw new IllegalArgumentException("Duplicate ingredient serializer " + key);
        return serializer;
    }

    /** {@code item} and {@code count}; an {@code nbt} member is not read by this stand-in. */
    public static ItemStack getItemStack(JsonObject json, boolean readNBT) {
        ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
        if (!BuiltInRegistries.f_257033_.m_7804_(id)) throw new IllegalArgumentException("Unknown item '" + id + "'");
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id), json.has("count") ? json.get("count").getAsInt() : 1);
    }
}
