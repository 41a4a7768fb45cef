/*
 * Turns legacy string keys into ResourceLocations and maps ids saved under an earlier scheme onto
 * current entries. Keys that m_135820_ accepts are used as they are. Any other key is split at its
 * first colon, with "minecraft" as the namespace when there is no colon, and both halves are
 * sanitised. validate rejects key sets whose sanitised ids collide. remap uses previousId to
 * rebuild the older hex-based ids so that saved references still resolve during missing-mappings
 * handling.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.MissingMappingsEvent;

public final class LegacyRegistryIds {
    private LegacyRegistryIds() {}

    /**
     * Example: "Foo:MyBlock" does not parse because of its capitals, so it becomes new
     * ResourceLocation("foo", "my_block").
     */
    public static ResourceLocation id(String key) {
        ResourceLocation parsed = ResourceLocation.m_135820_(key);
        if (parsed != null) {
            return parsed;
        }
        int colon = key.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : key.substring(0, colon);
        String path = colon < 0 ? key : key.substring(colon + 1);
        return new ResourceLocation(normalize(namespace, false), normalize(path, true));
    }

    /**
     * The camel-case split applies to paths only; namespaces are just lowercased. Example:
     * "HTMLParser" becomes "HTML_Parser" and then "html_parser". Any code point outside the
     * allowed set is written as _hex_, so a space becomes "_20_". The '/' character survives only
     * in paths.
     */
    private static String normalize(String value, boolean path) {
        if (path) {
            value = value.replaceAll("([A-Z]+)([A-Z][a-z])", "$1_$2").replaceAll("([a-z0-9])([A-Z])", "$1_$2");
        }
        StringBuilder result = new StringBuilder();
        value.toLowerCase(Locale.ROOT).codePoints().forEach(codePoint -> {
            if (codePoint >= 'a' && codePoint <= 'z'
                    || codePoint >= '0' && codePoint <= '9'
                    || codePoint == '_'
                    || codePoint == '-'
                    || codePoint == '.'
                    || path && codePoint == '/') {
                result.appendCodePoint(codePoint);
            } else {
                result.append('_').append(Integer.toHexString(codePoint)).append('_');
            }
        });
        return result.toString();
    }

    /**
     * Keys that parse keep that id. Other keys become mfcl:legacy/ followed by the lowercase hex
     * of their UTF-8 bytes, which gives a distinct id for each distinct key.
     */
    static ResourceLocation previousId(String key) {
        ResourceLocation parsed = ResourceLocation.m_135820_(key);
        return parsed != null ? parsed : new ResourceLocation("mfcl", "legacy/" + HexFormat.of()
                .formatHex(key.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Sanitising can merge keys. For example, "a b" and "a_20_b" both map to minecraft:a_20_b, and
     * such a pair throws here.
     */
    static void validate(Collection<String> keys) {
        Map<ResourceLocation, String> names = new HashMap<>();
        for (String key : keys) {
            String previous = names.putIfAbsent(id(key), key);
            if (previous != null) {
                throw new IllegalArgumentException("Legacy registry ID collision: " + previous + " and " + key
                        + " -> " + id(key));
            }
        }
    }

    /**
     * Only keys whose previous id differs from their current id need an alias. For parseable keys
     * the two ids are equal, so those keys are skipped.
     */
    static <T> void remap(List<MissingMappingsEvent.Mapping<T>> missing, Map<String, T> entries) {
        Map<ResourceLocation, T> previous = new HashMap<>();
        entries.forEach((key, value) -> {
            if (!previousId(key).equals(id(key))) {
                previous.put(previousId(key), value);
            }
        });
        for (MissingMappingsEvent.Mapping<T> mapping : missing) {
            T target = previous.get(mapping.getKey());
            if (target != null) {
                mapping.remap(target);
            } else if (mapping.getKey().m_135827_().equals("mfcl")
                    || entries.keySet().stream().anyMatch(key -> id(key).m_135827_()
                    .equals(mapping.getKey().m_135827_()))) {
                LegacyDiagnostics.missingMapping("saved " + mapping.getKey(),
                        "saved world references an entry that is no longer loaded");
            }
        }
    }
}
