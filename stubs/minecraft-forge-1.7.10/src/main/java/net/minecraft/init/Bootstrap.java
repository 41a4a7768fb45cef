// Stand-in for Minecraft 1.7.10's net.minecraft.init.Bootstrap: registers the vanilla content the stand-in has (air).
package net.minecraft.init;

import net.minecraft.block.Block;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void func_151354_b() {
        if (done) return;
        done = true;
        Block.field_149771_c.add(0, "minecraft:air", Blocks.field_150350_a);
    }
}
