// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.GuiScreen: a screen's client, size, buttons and input hooks (draws nothing).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.item.ItemStack;

public class GuiScreen extends Gui {
    protected static RenderItem field_146296_j = new RenderItem();
    protected Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    protected List field_146292_n = new ArrayList();
    protected FontRenderer field_146289_q;

    /** Sets the client, its font and the size, then lays the screen out with no buttons yet. */
    public void func_146280_a(Minecraft client, int width, int height) {
        field_146297_k = client;
        field_146289_q = client.field_71466_p;
        field_146294_l = width;
        field_146295_m = height;
        field_146292_n.clear();
        func_73866_w_();
    }

    /** Lays the screen out. */
    public void func_73866_w_() {}

    /** Draws the screen: its buttons. */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (int index = 0; index < field_146292_n.size(); index++) ((GuiButton) field_146292_n.get(index)).func_146112_a(field_146297_k, mouseX, mouseY);
    }

    /** Draws the stack's tooltip at the mouse. */
    protected void func_146285_a(ItemStack stack, int mouseX, int mouseY) {
        drawHoveringText(stack.func_82840_a(field_146297_k.field_71439_g, field_146297_k.field_71474_y.field_82882_x), mouseX, mouseY, field_146289_q);
    }

    /** Draws the lines in a box beside the mouse (Forge's; MFCL notes the tooltip first). */
    protected void drawHoveringText(List lines, int mouseX, int mouseY, FontRenderer font) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (Object line : lines) width = Math.max(width, font.func_78256_a((String) line));
        int x = mouseX + 12, y = mouseY - 12, height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        func_73733_a(x - 3, y - 3, x + width + 3, y + height + 3, -267386864, -267386864);
        for (int index = 0; index < lines.size(); index++)
            font.func_78261_a((String) lines.get(index), x, y + (index == 0 ? 0 : 2 + index * 10), -1);
    }

    /** One screen tick. */
    public void func_73876_c() {}

    /** A left press presses each button under the mouse: its sound, then the screen's action. */
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        for (int index = 0; index < field_146292_n.size(); index++) {
            GuiButton pressed = (GuiButton) field_146292_n.get(index);
            if (!pressed.func_146116_c(field_146297_k, mouseX, mouseY)) continue;
            pressed.func_146113_a(field_146297_k.func_147118_V());
            func_146284_a(pressed);
        }
    }

    protected void func_146286_b(int mouseX, int mouseY, int button) {}

    /** Esc closes the screen and gives the game the focus. */
    protected void func_73869_a(char character, int key) {
        if (key != 1) return;
        field_146297_k.func_147108_a(null);
        field_146297_k.func_71381_h();
    }

    /** A button was pressed. */
    protected void func_146284_a(GuiButton button) {}

    /** The screen closed. */
    public void func_146281_b() {}
}
