// Stand-in for Minecraft 1.7.10's net.minecraft.util.MovementInput: the sneak key state.
package net.minecraft.util;

public class MovementInput {
    public boolean field_78899_d;
}
