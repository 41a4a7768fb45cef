// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics: keeps the pose stack and size; records what it is asked to draw (nothing is rendered).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector4f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack pose = new PoseStack();

    /** Host entry point: the text drawn with this graphics, in order, items as [name] (nothing is rendered). */
    public final List<String> drawnText = new ArrayList<>();
    /** Host entry point: what was drawn, in order: texts, items, filled and textured rectangles, at their places on screen. */
    public final List<String> drawn = new ArrayList<>();
    /** Host entry point: where each item was drawn: {x, y}, in the order of the [name]s in {@link #drawnText}. */
    public final List<int[]> drawnItems = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.buffers = buffers;
    }

    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }

    public int m_280206_() { return minecraft.m_91268_().m_85446_(); }

    public PoseStack m_280168_() { return pose; }

    public MultiBufferSource.BufferSource m_280091_() { return buffers; }

    /** flush */
    public void m_280262_() { buffers.m_109911_(); }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        m_285978_(RenderType.m_285907_(), x1, y1, x2, y2, color, color, 0);
    }

    public void m_285978_(RenderType type, int x1, int y1, int x2, int y2, int top, int bottom, int z) {
        drawn.add("fill " + at(x1, y1) + " to " + at(x2, y2) + " color " + Integer.toHexString(top));
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
        drawn.add("text \"" + text + "\" at " + at(x, y));
        return font.m_92895_(text) + x + (shadow ? 1 : 0);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280056_(font, text.getString(), x, y, color, true);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) { drawnText.add(text.getString()); }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        m_280411_(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        drawn.add("texture " + texture + " at " + at(x, y) + " to " + at(x + width, y + height));
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
        drawnText.add("[" + stack.m_41786_().getString() + "]");
        drawnItems.add(new int[] {x, y});
        drawn.add("item [" + stack.m_41786_().getString() + "] at " + at(x, y));
    }

    /** renderFakeItem */
    public void m_280203_(ItemStack stack, int x, int y) {}

    public void m_280370_(Font font, ItemStack stack, int x, int y) {}

    public void m_280302_(Font font, ItemStack stack, int x, int y, String label) {}

    public void m_280666_(Font font, List<Component> lines, int x, int y) {}

    /** Where a point of this pose lands on the screen. */
    private String at(float x, float y) {
        Vector4f point = pose.m_85850_().m_252922_().transform(new Vector4f(x, y, 0, 1));
        return Math.round(point.x) + " " + Math.round(point.y);
    }
}
