/*
 * Collects language entries that supplement or override the legacy runtime's translations,
 * accepting maps or .lang streams. Streams go through parse, which yields an ordered key-to-value
 * map.
 */
package github.com.gengyoubo.mfcl.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Language entry supplements and overrides for the legacy runtime. */
public interface LegacyLanguages {
    void supplement(String language, Map<String, String> entries);

    void override(String language, Map<String, String> entries);

    default void supplement(String language, InputStream langFile) throws IOException {
        supplement(language, parse(langFile));
    }

    default void override(String language, InputStream langFile) throws IOException {
        override(language, parse(langFile));
    }

    Set<String> missingKeys(String language);

    static Map<String, String> parse(InputStream langFile) throws IOException {
        LinkedHashMap<String, String> entries = new LinkedHashMap<>();
        // The whole stream is decoded as UTF-8 and split on any line-break style.
        for (String line : new String(langFile.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
            // A byte-order mark is stripped so the first key does not carry it.
            if (line.startsWith("\uFEFF")) line = line.substring(1);
            int split = line.indexOf('=');
            // Lines with no '=' or starting with '=' are skipped; keys are trimmed but values kept
            // verbatim, so "a.b = x" maps "a.b" to " x". A repeated key keeps its last value at
            // its first position.
            if (line.isBlank() || line.startsWith("#") || split <= 0) continue;
            entries.put(line.substring(0, split).trim(), line.substring(split + 1));
        }
        return entries;
    }
}
