// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.inventory.GuiContainer: a menu's screen, its size and position, and its drawing.
package net.minecraft.client.gui.inventory;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;

public abstract class GuiContainer extends GuiScreen {
    protected int field_146999_f = 176;
    protected int field_147000_g = 166;
    public Container field_147002_h;
    protected int field_147003_i;
    protected int field_147009_r;
    private Slot field_147006_u;

    public GuiContainer(Container container) {
        field_147002_h = container;
    }

    /** Lays the screen out, centred. */
    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        field_147003_i = (field_146294_l - field_146999_f) / 2;
        field_147009_r = (field_146295_m - field_147000_g) / 2;
    }

    /**
     * Draws the screen: the background layer, the buttons, then from the screen's corner each slot's stack (the hovered
     * slot highlighted), the foreground layer and the carried stack; last the hovered slot's tooltip.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146976_a(partialTicks, mouseX, mouseY);
        RenderHelper.func_74518_a();
        super.func_73863_a(mouseX, mouseY, partialTicks);
        RenderHelper.func_74520_c();
        GL11.glPushMatrix();
        GL11.glTranslatef(field_147003_i, field_147009_r, 0F);
        field_147006_u = null;
        for (Object each : field_147002_h.field_75151_b) {
            Slot slot = (Slot) each;
            func_146977_a(slot);
            if (!func_146978_c(slot.field_75223_e, slot.field_75221_f, 16, 16, mouseX, mouseY)) continue;
            field_147006_u = slot;
            func_73733_a(slot.field_75223_e, slot.field_75221_f, slot.field_75223_e + 16, slot.field_75221_f + 16, -2130706433, -2130706433);
        }
        RenderHelper.func_74518_a();
        func_146979_b(mouseX, mouseY);
        RenderHelper.func_74520_c();
        ItemStack carried = field_146297_k.field_71439_g.field_71071_by.func_70445_o();
        if (carried != null) {
            field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), carried, mouseX - field_147003_i - 8, mouseY - field_147009_r - 8);
            field_146296_j.func_94148_a(field_146289_q, field_146297_k.func_110434_K(), carried, mouseX - field_147003_i - 8, mouseY - field_147009_r - 8, null);
        }
        GL11.glPopMatrix();
        if (carried == null && field_147006_u != null && field_147006_u.func_75216_d())
            func_146285_a(field_147006_u.func_75211_c(), mouseX, mouseY);
    }

    /** Draws a slot's stack with its count. */
    private void func_146977_a(Slot slot) {
        ItemStack stack = slot.func_75211_c();
        if (stack == null) return;
        field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), stack, slot.field_75223_e, slot.field_75221_f);
        field_146296_j.func_94148_a(field_146289_q, field_146297_k.func_110434_K(), stack, slot.field_75223_e, slot.field_75221_f, null);
    }

    /** Whether the mouse is in the region, given from the screen's corner. */
    protected boolean func_146978_c(int x, int y, int width, int height, int mouseX, int mouseY) {
        mouseX -= field_147003_i;
        mouseY -= field_147009_r;
        return mouseX >= x - 1 && mouseX < x + width + 1 && mouseY >= y - 1 && mouseY < y + height + 1;
    }

    /** Draws the foreground, from the screen's corner. */
    protected void func_146979_b(int mouseX, int mouseY) {}

    /** Draws the background. */
    protected abstract void func_146976_a(float partialTicks, int mouseX, int mouseY);
}
