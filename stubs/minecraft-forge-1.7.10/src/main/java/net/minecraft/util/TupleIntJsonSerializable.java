// Stand-in for Minecraft 1.7.10's net.minecraft.util.TupleIntJsonSerializable: a statistic's count.
package net.minecraft.util;

public class TupleIntJsonSerializable {
    private int field_151192_a;

    /** Sets the count. */
    public void func_151188_a(int value) {
        field_151192_a = value;
    }
}
