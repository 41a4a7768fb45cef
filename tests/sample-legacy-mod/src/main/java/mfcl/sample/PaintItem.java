package mfcl.sample;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/** An item tinted by its metadata: red, green, blue or yellow. */
final class PaintItem extends Item {
    private static final int[] COLORS = {0xCC3333, 0x33CC33, 0x3333CC, 0xCCCC33};

    @Override
    public int func_82790_a(ItemStack stack, int pass) {
        return COLORS[stack.func_77960_j() & 3];
    }
}
