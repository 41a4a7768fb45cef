// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.GuiScreen: a screen's client, size, buttons and input hooks (draws nothing).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class GuiScreen extends Gui {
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

    /** Draws the screen. */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {}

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
