// Stand-in for Forge 47's net.minecraftforge.common.ForgeI18n: Forge's own message patterns, MessageFormat-filled.
package net.minecraftforge.common;

import java.text.MessageFormat;
import java.util.Map;

public final class ForgeI18n {
    /**
     * Knows one key only; Forge loads all its messages from its language files.
     */
    private static final Map<String, String> PATTERNS = Map.of("fml.menu.loadingmods", "{0} mods loaded");

    private ForgeI18n() {}

    public static String parseMessage(String key, Object... args) {
        return MessageFormat.format(PATTERNS.getOrDefault(key, key), args);
    }
}
