/*
 * Screen that draws four legacy items side by side at large scale, each on a grey slot over a
 * light background with its name below, for checking by eye how they render.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

final class ItemContextSmokeScreen extends Screen {
    private final List<ItemStack> items;

    ItemContextSmokeScreen(ModernContentBridge bridge) {
        super(Component.m_237113_("Original item rendering"));
        // The wand entry is the first creative tab stack keyed "Thaumcraft:WandCasting", mapped to
        // a modern stack, or the empty stack when no tab has one.
        items = List.of(
                bridge.stack("Thaumcraft:ItemThaumometer", 0, 1, ""),
                bridge.stack("Thaumcraft:blockTable", 14, 1, ""),
                bridge.declarations().tabs().stream().flatMap(tab -> tab.contents().stream()).filter(stack -> stack.key().equals("Thaumcraft:WandCasting")).findFirst().map(bridge::mapStack).orElse(ItemStack.f_41583_),
                bridge.stack("Thaumcraft:blockWoodenDevice", 8, 1, ""));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFFEEEEEE);
        // Four slots and three 8-pixel gaps are centred, with slot size capped at 128; at width
        // 400, slot is 88, left is 12, and slots start at 12, 108, 204 and 300.
        int slot = Math.min(128, (f_96543_ - 48) / 4);
        int left = (f_96543_ - slot * 4 - 24) / 2;
        int top = (f_96544_ - slot) / 2;
        for (int i = 0; i < items.size(); i++) {
            int x = left + i * (slot + 8);
            graphics.m_280509_(x, top, x + slot, top + slot, 0xFFB6B6B6);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(x + 8, top + 8, 0);
            // Scales the 16-pixel item to fill the slot minus 8 pixels on each side; slot 88 gives
            // 4.5.
            float scale = (slot - 16) / 16f;
            graphics.m_280168_().m_85841_(scale, scale, scale);
            graphics.m_280480_(items.get(i), 0, 0);
            graphics.m_280168_().m_85849_();
            graphics.m_280653_(f_96547_, items.get(i).m_41786_(), x + slot / 2, top + slot + 10, 0xFF222222);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
