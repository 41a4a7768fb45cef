// Stand-in for Minecraft 1.20.1's net.minecraft.core.BlockPos: an immutable block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int m_123341_() { return x; }

    public int m_123342_() { return y; }

    public int m_123343_() { return z; }

    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    public BlockPos m_7949_() { return this; }

    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }

    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }

    public BlockPos m_122013_(int n) { return m_7918_(0, 0, -n); }

    public BlockPos m_122020_(int n) { return m_7918_(0, 0, n); }

    public BlockPos m_122024_() { return m_122025_(1); }

    public BlockPos m_122025_(int n) { return m_7918_(-n, 0, 0); }

    public BlockPos m_122029_() { return m_122030_(1); }

    public BlockPos m_122030_(int n) { return m_7918_(n, 0, 0); }

    public String m_123344_() { return x + ", " + y + ", " + z; }
}
