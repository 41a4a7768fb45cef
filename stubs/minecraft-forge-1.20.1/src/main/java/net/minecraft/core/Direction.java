// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction: the six faces in 3D data order.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** from3DDataValue: index taken modulo 6. */
    public static Direction m_122376_(int index) { return values()[Math.floorMod(index, 6)]; }

    /** getNearest: the face whose normal best matches the vector (NORTH for a zero vector). */
    public static Direction m_122372_(float x, float y, float z) {
        Direction best = NORTH;
        float most = Float.MIN_VALUE;
        for (Direction face : values()) {
            float dot = x * face.x + y * face.y + z * face.z;
            if (dot > most) {
                most = dot;
                best = face;
            }
        }
        return best;
    }

    /** get3DDataValue */
    public int m_122411_() { return ordinal(); }

    public int m_122429_() { return x; }

    public int m_122430_() { return y; }

    public int m_122431_() { return z; }

    public enum Axis { X, Y, Z }
}
