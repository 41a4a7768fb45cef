// Stand-in for Minecraft 1.7.10's net.minecraft.client.resources.Locale: a translation table read from .lang files.
package net.minecraft.client.resources;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Locale {
    private final Map<String, String> field_135032_a = new HashMap<String, String>();

    /** Loads the given languages from all packs. */
    public synchronized void func_135022_a(IResourceManager manager, List<String> languages) throws IOException {
        field_135032_a.clear();
        for (String language : languages) {
            for (byte[] file : manager.languageFiles(language)) func_135021_a(new ByteArrayInputStream(file));
        }
    }

    /** Adds the key=value lines of a .lang stream. */
    private void func_135021_a(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            int split = line.indexOf('=');
            if (split > 0 && !line.startsWith("#")) field_135032_a.put(line.substring(0, split), line.substring(split + 1));
        }
    }
}
