// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.CreativeModeTabs: the tab keys MFCL names and the search tab.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256788_ = ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("f_256788_"));
    public static final ResourceKey<CreativeModeTab> f_257039_ = ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("f_257039_"));
    /** Holds what any registered tab holds. */
    private static final CreativeModeTab SEARCH = new CreativeModeTab(Component.m_237115_("itemGroup.search"), () -> ItemStack.f_41583_,
            true, true, true, (parameters, output) -> {}) {
        @Override public boolean m_257694_(ItemStack stack) {
            for (CreativeModeTab tab : BuiltInRegistries.f_279662_) if (tab.m_257694_(stack)) return true;
            return false;
        }
    };

    private CreativeModeTabs() {}

    public static CreativeModeTab m_258007_() { return SEARCH; }

    /** tryRebuildTabContents: each tab's generator, then (Forge) its contents event on the mod bus; always rebuilds. */
    public static boolean m_269226_(FeatureFlagSet features, boolean operator, RegistryAccess registries) {
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : BuiltInRegistries.f_279662_.m_6579_()) {
            // The features, operator flag and registries given to the method are not passed on to
            // the generators.
            CreativeModeTab.Output output = tab.getValue().build(new CreativeModeTab.ItemDisplayParameters());
            FMLJavaModLoadingContext.get().getModEventBus().post(new BuildCreativeModeTabContentsEvent(tab.getKey(), output));
        }
        // Returns true every time, whereas vanilla rebuilds and returns true only when those
        // arguments differ from the last build.
        return true;
    }
}
