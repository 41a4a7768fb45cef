/*
 * Logs which side a player reads the note on and, where the world flag is true, opens the nested
 * screen. The screen fills its button list with one centred button, draws a line naming the player
 * above it, and logs its layout, each button press and its closing.
 */
package mfcl.sample;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/** An item read on both sides; on the client it opens its own screen. */
final class NoteItem extends Item {
    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        System.out.println("Sample: " + player.func_70005_c_() + " reads the note on the " + (world.field_72995_K ? "client" : "server"));
        // This is the same flag that picks "client" in the message above, so the screen is only
        // built on that side. The stack comes back unchanged either way.
        if (world.field_72995_K) Minecraft.func_71410_x().func_147108_a(new Screen());
        return stack;
    }

    /** The note's screen: one button, which tells when it is pressed; Esc closes it. */
    public static final class Screen extends GuiScreen {
        @Override
        public void func_73866_w_() {
            // The button is 100 wide, so starting at half the width minus 50 centres it. For
            // example, a width of 320 puts its left edge at 110 and its right edge at 210.
            field_146292_n.add(new GuiButton(7, field_146294_l / 2 - 50, field_146295_m / 2, 100, 20, "Done"));
            System.out.println("Sample: note screen laid out in " + field_146294_l + "x" + field_146295_m);
        }

        /** Its text above its button. */
        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            // The text is centred on the same middle as the button and drawn 20 above the button's
            // top. It comes before the super call, so the superclass's drawing runs after it.
            func_73732_a(field_146289_q, "A note for " + field_146297_k.field_71439_g.func_70005_c_(), field_146294_l / 2, field_146295_m / 2 - 20, 16777215);
            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            System.out.println("Sample: note screen button " + button.field_146127_k + " pressed");
        }

        @Override
        public void func_146281_b() {
            System.out.println("Sample: note screen closed");
        }
    }
}
