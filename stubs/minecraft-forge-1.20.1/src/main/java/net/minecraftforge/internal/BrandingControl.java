// Stand-in for Forge 47's net.minecraftforge.internal.BrandingControl: the title screen's branding lines, rebuilt after a reload.
package net.minecraftforge.internal;

import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.common.ForgeI18n;
import net.minecraftforge.fml.ModList;

public final class BrandingControl {
    private static List<String> brandings;
    private static List<String> brandingsNoMC;

    private BrandingControl() {}

    private static void computeBranding() {
        if (brandings != null) return;
        brandings = List.of("Minecraft 1.20.1", "Forge 47", ForgeI18n.parseMessage("fml.menu.loadingmods", ModList.get().size()));
        brandingsNoMC = brandings.subList(1, brandings.size());
    }

    public static void forEachLine(boolean includeMC, boolean reverse, BiConsumer<Integer, String> lineConsumer) {
        computeBranding();
        List<String> lines = includeMC ? brandings : brandingsNoMC;
        for (int i = 0; i < lines.size(); i++) lineConsumer.accept(i, lines.get(reverse ? lines.size() - 1 - i : i));
    }

    public static ResourceManagerReloadListener resourceManagerReloadListener() { return manager -> brandings = null; }
}
