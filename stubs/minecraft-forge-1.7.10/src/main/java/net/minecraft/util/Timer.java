// Stand-in for Minecraft 1.7.10's net.minecraft.util.Timer: the tick rate.
package net.minecraft.util;

public final class Timer {
    private final float ticksPerSecond;

    public Timer(float ticksPerSecond) {
        this.ticksPerSecond = ticksPerSecond;
    }
}
