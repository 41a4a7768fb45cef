package github.com.gengyoubo.mfcl.client;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.common.MinecraftForge;

/** Projects recipes loaded by modern Forge into the legacy 1.7.10 runtime. */
public final class ModernRecipeProjection {
    /**
     * Recipes accepted by the legacy side, and recipes skipped because their type or items could
     * not be mapped.
     */
    public record Result(int projected, int unsupported) {}

    /** Result of the most recent projection; null while one runs or after it failed. */
    private static volatile Result lastResult;

    public static Result lastResult() {
        return lastResult;
    }
    private final LegacyClientData bridge;
    private final Map<String, LegacyClientData.Stack> reverse = new HashMap<>();

    /**
     * Indexes each host item id to the first tag-free legacy catalog stack that renders as it.
     * putIfAbsent keeps the earliest catalog entry when several map to the same item.
     */
    public ModernRecipeProjection(LegacyClientData bridge) throws Exception {
        this.bridge = bridge;
        for (LegacyClientData.Stack item : bridge.catalog()) {
            if (item.tag().isEmpty()) {
                ItemStack modern = ModernItemMapping.renderStack(item);
                if (!modern.m_41619_()) {
                    reverse.putIfAbsent(BuiltInRegistries.f_257033_.m_7981_(modern.m_41720_()).toString(), item);
                }
            }
        }
        // Host items that produce an empty stack are skipped, as are items already reachable from
        // a legacy stack.
        List<LegacyClientData.HostItem> missing = new ArrayList<>();
        for (Item item : BuiltInRegistries.f_257033_) {
            String id = BuiltInRegistries.f_257033_.m_7981_(item).toString();
            ItemStack stack = new ItemStack(item);
            if (!stack.m_41619_() && !reverse.containsKey(id)) {
                missing.add(new LegacyClientData.HostItem(id, stack.m_41786_().getString(),
                        stack.m_41741_(), stack.m_41776_()));
            }
        }
        // Import host items no legacy stack maps to, then index the newly imported catalog entries as well.
        bridge.importHostItems(missing);
        // The catalog is scanned again after the import. Earlier mappings still win.
        for (LegacyClientData.Stack item : bridge.catalog()) {
            if (item.tag().isEmpty()) {
                ItemStack modern = ModernItemMapping.renderStack(item);
                if (!modern.m_41619_()) {
                    reverse.putIfAbsent(BuiltInRegistries.f_257033_.m_7981_(modern.m_41720_()).toString(), item);
                }
            }
        }
    }

    /**
     * A new projection is built on every recipe update, because importing host items changes the
     * catalog. With no network connection, the host items are still imported but nothing is
     * projected, and lastResult stays null.
     */
    public static void install(LegacyClientData bridge) {
        MinecraftForge.EVENT_BUS.addListener((RecipesUpdatedEvent event) -> {
            lastResult = null;
            try {
                ModernRecipeProjection projection = new ModernRecipeProjection(bridge);
                ClientPacketListener network = Minecraft.m_91087_().m_91403_();
                if (network != null) {
                    projection.update(event.getRecipeManager(), network.m_105152_());
                }
            } catch (Exception error) {
                LogUtils.getLogger().error("MFCL modern recipe projection failed", error);
            }
        });
    }

    public Result update(RecipeManager manager, RegistryAccess access) throws Exception {
        List<LegacyClientData.HostRecipe> projected = new ArrayList<>();
        int unsupported = 0;
        // Recipes under the mfcl namespace with these prefixes are skipped. Projecting them again
        // would copy legacy recipes back into themselves.
        for (Recipe<?> recipe : manager.m_44051_()) {
            // Skip recipes that were themselves projected from the legacy runtime.
            if (recipe.m_6423_().m_135827_().equals("mfcl") && (recipe.m_6423_().m_135815_().startsWith("legacy_crafting/")
                    || recipe.m_6423_().m_135815_().startsWith("legacy_smelting/"))) continue;
            String type;
            if (recipe instanceof ShapedRecipe) type = "shaped";
            else if (recipe instanceof ShapelessRecipe) type = "shapeless";
            else if (recipe instanceof SmeltingRecipe) type = "smelting";
            else { unsupported++; continue; }
            LegacyClientData.Stack result = convert(recipe.m_8043_(access));
            if (result == null) { unsupported++; continue; }
            List<List<LegacyClientData.Stack>> inputs = new ArrayList<>();
            boolean supported = true;
            // Every variant of every ingredient must map. A single unmapped variant drops the
            // whole recipe. An ingredient with no items adds an empty variant list and does not
            // make the recipe unsupported.
            for (Ingredient ingredient : recipe.m_7527_()) {
                List<LegacyClientData.Stack> variants = new ArrayList<>();
                for (ItemStack stack : ingredient.m_43908_()) {
                    LegacyClientData.Stack mapped = convert(stack);
                    if (mapped == null) { supported = false; break; }
                    variants.add(mapped);
                }
                inputs.add(variants);
                if (!supported) break;
            }
            if (!supported) { unsupported++; continue; }
            // Width and height are 0 for shapeless and smelting recipes. Experience is 0 unless
            // the recipe is a cooking recipe.
            int width = recipe instanceof ShapedRecipe shaped ? shaped.m_44220_() : 0;
            int height = recipe instanceof ShapedRecipe shaped ? shaped.m_44221_() : 0;
            float experience = recipe instanceof AbstractCookingRecipe cooking ? cooking.m_43750_() : 0F;
            projected.add(new LegacyClientData.HostRecipe(recipe.m_6423_().toString(), type, width, height, inputs, result, experience));
        }
        // The count comes from the legacy side and can be smaller than the list sent.
        int count = bridge.projectHostRecipes(projected);
        LogUtils.getLogger().info("MFCL: projected {} modern recipes into legacy runtime; {} recipes not representable yet", count, unsupported);
        lastResult = new Result(count, unsupported);
        return lastResult;
    }

    private LegacyClientData.Stack convert(ItemStack modern) {
        if (modern.m_41619_() || modern.m_41782_()) return null; // Stacks carrying NBT are not mapped to tag-free catalog entries.
        // Count comes from the modern stack, and name and tag from the catalog entry. Metadata is
        // the damage value for damageable items and the catalog metadata otherwise.
        LegacyClientData.Stack base = reverse.get(BuiltInRegistries.f_257033_.m_7981_(modern.m_41720_()).toString());
        return base == null ? null : new LegacyClientData.Stack(base.key(),
                modern.m_41763_() ? modern.m_41773_() : base.metadata(), modern.m_41613_(), base.name(), base.tag());
    }
}
