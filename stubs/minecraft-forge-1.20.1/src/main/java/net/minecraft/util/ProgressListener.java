// Stand-in for Minecraft 1.20.1's net.minecraft.util.ProgressListener: told how a long task goes (nothing listens here).
package net.minecraft.util;

public interface ProgressListener {
}
