// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.Ingredient: accepts stacks of the same item as one of its options.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient();
    private final ItemStack[] items;

    protected Ingredient(ItemStack... items) { this.items = items; }

    public ItemStack[] m_43908_() { return items; }

    public boolean m_43947_() { return items.length == 0; }

    @Override public boolean test(ItemStack stack) {
        if (stack == null) return false;
        for (ItemStack item : items) if (item.m_150930_(stack.m_41720_())) return true;
        return m_43947_() && stack.m_41619_();
    }

    /** toJson: the options' item ids. */
    public JsonElement m_43942_() {
        // Always an array, whereas vanilla writes a single option as a bare object.
        JsonArray array = new JsonArray();
        for (ItemStack item : items) {
            JsonObject value = new JsonObject();
            value.addProperty("item", BuiltInRegistries.f_257033_.m_7981_(item.m_41720_()).toString());
            array.add(value);
        }
        return array;
    }
}
