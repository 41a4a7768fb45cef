/*
 * Builds the list of legacy creative tabs at construction and appends a catch-all tab holding
 * every declared variant of items that no tab lists. During registration, each non-built-in tab
 * becomes a host tab. When vanilla tabs build their contents, built-in tabs feed into them. Legacy
 * stacks go through the content bridge's mapStack, and stacks that map to empty are dropped, so
 * only items with a host form appear.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyCreativeTabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.RegisterEvent;

/** One host creative tab per legacy tab (plus one for items without a tab); built-in legacy tabs fill vanilla tabs. */
public final class CreativeTabBridge {
    // Legacy built-in tab labels and the vanilla tabs that hold such items now.
    private static final Map<String, String> VANILLA = Map.of("buildingBlocks", "building_blocks",
            "decorations", "functional_blocks", "redstone", "redstone_blocks", "transportation", "tools_and_utilities",
            "misc", "ingredients", "food", "food_and_drinks", "tools", "tools_and_utilities", "combat", "combat",
            "brewing", "food_and_drinks", "materials", "ingredients");
    private final ModernContentBridge content;
    private final List<LegacyCreativeTabs.Tab> tabs;
    /**
     * Host tabs by legacy key, filled only by register; until then target returns null for any
     * non-built-in tab.
     */
    private final Map<String, CreativeModeTab> targets = new HashMap<>();

    CreativeTabBridge(ModernContentBridge content) {
        this.content = content;
        tabs = new ArrayList<>(content.declarations().tabs());
        Set<String> placed = tabs.stream().flatMap(tab -> tab.contents().stream())
                .map(LegacyClientData.Stack::key).collect(Collectors.toSet());
        List<LegacyClientData.Stack> other = new ArrayList<>();
        for (LegacyContent.Item item : content.declarations().items()) {
            // An item counts as placed as soon as any tab lists any stack of it, so its other
            // variants are kept out of the catch-all tab too.
            if (placed.contains(item.key())) continue;
            for (LegacyContent.Variant variant : item.variants()) {
                other.add(new LegacyClientData.Stack(item.key(), variant.metadata(), 1, "", ""));
            }
        }
        if (!other.isEmpty()) tabs.add(new LegacyCreativeTabs.Tab("mfcl:unclassified_1_7_10", "unclassified_1_7_10",
                "itemGroup.mfcl.unclassified_1_7_10", null, other, false, true, true, false, 0));
    }

    void register(RegisterEvent.RegisterHelper<CreativeModeTab> registry) {
        // Refuses to run before the content bridge reports its content registered, since the icon
        // and contents suppliers below call mapStack.
        if (!content.registered()) throw new IllegalStateException("Legacy registry window ordering violated");
        for (LegacyCreativeTabs.Tab tab : tabs) {
            if (tab.builtin()) continue;
            CreativeModeTab.Builder builder = CreativeModeTab.builder().m_257941_(Component.m_237115_(tab.nameKey()))
                    .m_257737_(() -> icon(tab)).m_257501_((parameters, output) -> stacks(tab).forEach(output::m_246342_));
            if (!tab.showTitle()) builder.m_257809_();
            if (!tab.scroll()) builder.m_257826_();
            if (tab.searchBar()) builder.withSearchBar();
            CreativeModeTab target = builder.m_257652_();
            registry.register(ModernContentBridge.id(tab.key()), target);
            targets.put(tab.key(), target);
        }
    }

    void buildVanillaContents(BuildCreativeModeTabContentsEvent event) {
        for (LegacyCreativeTabs.Tab tab : tabs) {
            // Built-in tabs are matched by label, and unknown labels fall back to ingredients, so
            // several legacy tabs can fill the same vanilla tab.
            if (tab.builtin() && event.getTabKey().equals(vanilla(tab))) stacks(tab).forEach(event::m_246342_);
        }
    }

    public CreativeModeTab target(LegacyCreativeTabs.Tab tab) {
        return tab.builtin() ? BuiltInRegistries.f_279662_.m_6246_(vanilla(tab)) : targets.get(tab.key());
    }

    public List<ItemStack> stacks(LegacyCreativeTabs.Tab tab) {
        return tab.contents().stream().map(content::mapStack).filter(stack -> !stack.m_41619_()).toList();
    }

    public ItemStack icon(LegacyCreativeTabs.Tab tab) {
        // Falls back to the first listed stack when there is no icon or the icon maps to empty,
        // and returns the empty stack if the tab has no stacks either.
        ItemStack icon = tab.icon() == null ? ItemStack.f_41583_ : content.mapStack(tab.icon());
        if (!icon.m_41619_()) return icon;
        List<ItemStack> stacks = stacks(tab);
        return stacks.isEmpty() ? icon : stacks.get(0);
    }

    private static ResourceKey<CreativeModeTab> vanilla(LegacyCreativeTabs.Tab tab) {
        // For example, the labels "tools" and "transportation" both resolve to
        // minecraft:tools_and_utilities.
        return ResourceKey.m_135785_(Registries.f_279569_,
                new ResourceLocation("minecraft", VANILLA.getOrDefault(tab.label(), "ingredients")));
    }
}
