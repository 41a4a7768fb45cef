// Stand-in for Minecraft 1.7.10's net.minecraft.util.StatCollector: translation through the shared table.
package net.minecraft.util;

public final class StatCollector {
    private StatCollector() {}

    public static String func_74838_a(String key) {
        return StringTranslate.translate(key);
    }
}
