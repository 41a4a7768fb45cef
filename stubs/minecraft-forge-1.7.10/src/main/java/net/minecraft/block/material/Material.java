// Stand-in for Minecraft 1.7.10's net.minecraft.block.material.Material: only rock is reached.
package net.minecraft.block.material;

public final class Material {
    public static final Material field_151576_e = new Material();
}
