// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource: a seeded java.util.Random.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource extends Random {
    private RandomSource(long seed) { super(seed); }

    public static RandomSource m_216335_(long seed) { return new RandomSource(seed); }

    public static RandomSource m_216327_() { return new RandomSource(System.nanoTime()); }

    /** nextLong */
    public long m_188505_() { return nextLong(); }
}
