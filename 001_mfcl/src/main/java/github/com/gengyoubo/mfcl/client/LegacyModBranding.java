/*
 * On each title-screen init, builds the mod count label and swaps it into Forge's branding lists
 * through reflection. Setup is skipped entirely when no legacy mods are loaded. The last written
 * list and label are remembered, so repeated inits with unchanged data skip the rewrite and a
 * changed label can still find the line it replaced earlier.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.legacy.LegacyModCatalog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.ForgeI18n;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.internal.BrandingControl;

/**
 * Replaces Forge's title-screen mod count line with the combined modern and legacy total.
 */
public final class LegacyModBranding {
    private final LegacyModCatalog catalog;
    private final Field brandings;
    private final Field noMinecraft;
    private List<String> lastBrandings;
    private String lastLabel;

    /**
     * Both fields are read and written with a null target, so they are static; opening them here
     * makes a missing field fail install with IllegalStateException.
     */
    private LegacyModBranding(LegacyModCatalog catalog) throws ReflectiveOperationException {
        this.catalog = catalog;
        this.brandings = BrandingControl.class.getDeclaredField("brandings");
        this.noMinecraft = BrandingControl.class.getDeclaredField("brandingsNoMC");
        brandings.setAccessible(true);
        noMinecraft.setAccessible(true);
    }

    public static void install(LegacyModCatalog catalog) {
        if (catalog.loadedCount() == 0) {
            return;
        }
        try {
            LegacyModBranding integration = new LegacyModBranding(catalog);
            MinecraftForge.EVENT_BUS.addListener((ScreenEvent.Init.Post event) -> {
                if (event.getScreen() instanceof TitleScreen) {
                    integration.refresh();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(
                    "Cannot integrate runtime counts with Forge 47 title branding", e);
        }
    }

    private void refresh() {
        int actual = ModList.get().size();
        String label = Component.m_237110_(
                "mfcl.mods.total_loaded",
                catalog.totalLoaded(actual),
                catalog.targetMinecraft(),
                actual,
                catalog.sourceMinecraft(),
                catalog.loadedCount()
        ).getString();

        try {
            // Makes Forge build its branding lines before they are read.
            BrandingControl.forEachLine(true, false, (column, line) -> { });
            @SuppressWarnings("unchecked")
            List<String> current = (List<String>) brandings.get(null);
            // The same list object and the same label mean this list already holds the current
            // line.
            if (current == lastBrandings && label.equals(lastLabel)) {
                return;
            }
            String nativeLabel = ForgeI18n.parseMessage("fml.menu.loadingmods", actual);
            ArrayList<String> replacement = new ArrayList<>(current);
            // Finds Forge's own count line, or the line written by a previous refresh when Forge
            // kept that list but the label changed; if neither is found, it throws.
            int index = 0;
            while (index < replacement.size()
                    && !replacement.get(index).equals(nativeLabel)
                    && !replacement.get(index).equals(lastLabel)) {
                index++;
            }
            if (index == replacement.size()) {
                throw new IllegalStateException("Forge's mod count branding was not found");
            }
            replacement.set(index, label);
            List<String> immutable = List.copyOf(replacement);
            brandings.set(null, immutable);
            // brandingsNoMC gets the same list minus its first entry; a one-line list gives an
            // empty sublist.
            noMinecraft.set(null, immutable.subList(1, immutable.size()));
            // Remembering the exact stored list lets the identity check above detect when Forge
            // has rebuilt its own.
            lastBrandings = immutable;
            lastLabel = label;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot update Forge 47 title branding", e);
        }
    }
}
