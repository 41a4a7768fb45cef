// Stand-in for Minecraft 1.7.10's net.minecraft.init.Blocks: air and the crafting table are reached.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public final class Blocks {
    public static final Block field_150350_a = new Block(Material.field_151576_e) {};
    public static final Block field_150462_ai = new Block(Material.field_151576_e) {}.func_149663_c("workbench");

    private Blocks() {}
}
