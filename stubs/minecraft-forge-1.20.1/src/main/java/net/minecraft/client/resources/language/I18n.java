// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.language.I18n: formats translations the host put in.
package net.minecraft.client.resources.language;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class I18n {
    /** Host entry: the current language's key to text table. */
    public static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    private I18n() {}

    /** get: the translation (or the key) formatted with the arguments. */
    public static String m_118938_(String key, Object... args) {
        String text = LANGUAGE.getOrDefault(key, key);
        try {
            return args.length == 0 ? text : String.format(text, args);
        } catch (java.util.IllegalFormatException invalid) {
            return "Format error: " + text;
        }
    }
}
