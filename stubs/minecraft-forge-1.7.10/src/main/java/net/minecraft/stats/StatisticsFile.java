// Stand-in for Minecraft 1.7.10's net.minecraft.stats.StatisticsFile: a server player's statistics and their file.
package net.minecraft.stats;

import java.io.File;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;

/**
 * Its setter stores nothing, unlike Minecraft.
 */
public class StatisticsFile extends StatFileWriter {
    private final File field_150880_c;

    public StatisticsFile(MinecraftServer server, File file) {
        field_150880_c = file;
    }

    /** Sets a statistic of the player. */
    public void func_150873_a(EntityPlayer player, StatBase stat, int value) {
    }
}
