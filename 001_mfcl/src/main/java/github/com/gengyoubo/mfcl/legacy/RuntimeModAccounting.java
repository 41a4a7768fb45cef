package github.com.gengyoubo.mfcl.legacy;

import net.minecraftforge.fml.ModList;

/** Counts the loaded legacy mods in Forge's "Mod loading complete" notification. */
public final class RuntimeModAccounting {
    private static volatile LegacyModCatalog catalog;

    private RuntimeModAccounting() {
    }

    public static void install(LegacyModCatalog installed) {
        catalog = installed;
    }

    /** Forge's completion message with the legacy mods counted, or null when none is loaded. */
    public static String completionMessage() {
        LegacyModCatalog current = catalog;
        if (current == null || current.loadedCount() == 0) {
            return null;
        }
        return current.completionMessage("Mod loading complete - " + ModList.get().size() + " mods loaded");
    }
}
