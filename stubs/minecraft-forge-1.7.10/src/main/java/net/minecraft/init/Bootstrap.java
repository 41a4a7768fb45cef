// Stand-in for Minecraft 1.7.10's net.minecraft.init.Bootstrap: registers the vanilla content the stand-in has (air, the crafting table).
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void func_151354_b() {
        if (done) return;
        done = true;
        Block.field_149771_c.add(0, "minecraft:air", Blocks.field_150350_a);
        Block.field_149771_c.add(58, "minecraft:crafting_table", Blocks.field_150462_ai);
        Item.field_150901_e.add(58, "minecraft:crafting_table", new ItemBlock(Blocks.field_150462_ai));
    }
}
