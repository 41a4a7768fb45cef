// Stand-in for Minecraft 1.7.10's net.minecraft.util.StringTranslate: the shared translation table.
package net.minecraft.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StringTranslate {
    private static final Map<String, String> TABLE = new HashMap<String, String>();

    private StringTranslate() {}

    /** Adds the key=value lines of a .lang stream. */
    public static synchronized void inject(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            int split = line.indexOf('=');
            // Values stay as read; Minecraft turns %d-style codes into %s.
            if (split > 0 && !line.startsWith("#")) TABLE.put(line.substring(0, split), line.substring(split + 1));
        }
    }

    /** Replaces the table. */
    public static synchronized void func_135063_a(Map<String, String> table) {
        TABLE.clear();
        TABLE.putAll(table);
    }

    static synchronized String translate(String key) {
        String value = TABLE.get(key);
        return value == null ? key : value;
    }
}
