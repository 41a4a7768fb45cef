// Stand-in for FML 1.7.10's cpw.mods.fml.common.registry.LanguageRegistry: the translations of the mod jars, by language.
package cpw.mods.fml.common.registry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import cpw.mods.fml.common.ModContainer;
import net.minecraft.util.StringTranslate;

/**
 * Keeps only translations read from mod jars, without FML's methods for adding names or strings by
 * code.
 */
public final class LanguageRegistry {
    private static final LanguageRegistry INSTANCE = new LanguageRegistry();
    private final Map<String, Properties> modLanguageData = new HashMap<String, Properties>();

    public static LanguageRegistry instance() {
        return INSTANCE;
    }

    /** Reads assets/(domain)/lang/(language).lang of a mod jar; en_US also goes to the shared table. */
    public void loadLanguagesFor(ModContainer container) throws IOException {
        File source = container.getSource();
        // A mod loaded from a directory adds no translations here, whereas FML also searches a
        // directory source for language files.
        if (source == null || !source.isFile()) return;
        JarFile jar = new JarFile(source);
        try {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                String name = entries.nextElement().getName();
                if (!name.startsWith("assets/") || !name.endsWith(".lang") || !name.contains("/lang/")) continue;
                String language = name.substring(name.lastIndexOf('/') + 1, name.length() - 5);
                InputStream in = jar.getInputStream(jar.getEntry(name));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
                in.close();
                Properties table = modLanguageData.get(language);
                if (table == null) modLanguageData.put(language, table = new Properties());
                table.load(new InputStreamReader(new ByteArrayInputStream(out.toByteArray()), "UTF-8"));
                if (language.equals("en_US")) StringTranslate.inject(new ByteArrayInputStream(out.toByteArray()));
            }
        } finally {
            jar.close();
        }
    }

    /** Adds the mods' translations of a language to a table. */
    public void mergeLanguageTable(Map<String, String> table, String language) {
        Properties data = modLanguageData.get(language);
        if (data != null) for (String key : data.stringPropertyNames()) table.put(key, data.getProperty(key));
    }
}
