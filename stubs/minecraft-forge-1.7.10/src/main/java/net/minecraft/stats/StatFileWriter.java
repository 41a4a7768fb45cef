// Stand-in for Minecraft 1.7.10's net.minecraft.stats.StatFileWriter: a player's statistic values.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatFileWriter {
    protected final Map field_150875_a = new HashMap();
}
