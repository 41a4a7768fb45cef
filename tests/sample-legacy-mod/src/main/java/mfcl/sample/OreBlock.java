/*
 * A block whose metadata passes straight through as its damage value, so each variant keeps its
 * number when dropped; only variant 0 swaps in the gear. The nested item block lists damages 0 to
 * 3 and appends the damage to the unlocalized name.
 */
package mfcl.sample;

import java.util.List;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;

/** A block with four metadata variants: the raw ore (0) drops a gear, the others drop themselves. */
final class OreBlock extends Block {
    OreBlock() {
        super(Material.field_151576_e);
    }

    @Override
    public int func_149692_a(int metadata) {
        return metadata;
    }

    @Override
    public Item func_149650_a(int metadata, Random random, int fortune) {
        // This reads SampleMod.gear when the block breaks, so it relies on preInit having set that
        // field.
        return metadata == 0 ? SampleMod.gear : super.func_149650_a(metadata, random, fortune);
    }

    /** The block's item: one stack per variant. */
    public static final class Variants extends ItemBlock {
        public Variants(Block block) {
            super(block);
        }

        @Override
        public void func_150895_a(Item item, CreativeTabs tab, List list) {
            // Four entries, metadata 0 through 3; higher metadata is never listed.
            for (int metadata = 0; metadata < 4; metadata++) list.add(new ItemStack(item, 1, metadata));
        }

        @Override
        public int func_77647_b(int damage) {
            return damage;
        }

        @Override
        public String func_77667_c(ItemStack stack) {
            // For example, a stack with damage 2 yields the base name followed by ".2".
            return func_77658_a() + "." + stack.func_77960_j();
        }

        @Override
        public CreativeTabs[] getCreativeTabs() {
            return new CreativeTabs[] {SampleMod.TAB};
        }
    }
}
