package mfcl.sample;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

/** An item that counts its uses in its stack's tag, so the count goes with the stack. */
final class TallyItem extends Item {
    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        if (stack.field_77990_d == null) stack.field_77990_d = new NBTTagCompound();
        int uses = stack.field_77990_d.func_74762_e("uses") + 1;
        stack.field_77990_d.func_74768_a("uses", uses);
        System.out.println("Sample: " + player.func_70005_c_() + " used the tally " + uses + " time(s)");
        return stack;
    }
}
