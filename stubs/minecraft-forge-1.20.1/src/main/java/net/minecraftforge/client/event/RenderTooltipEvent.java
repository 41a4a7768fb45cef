// Stand-in for Forge 47's net.minecraftforge.client.event.RenderTooltipEvent: a stack tooltip about to be drawn (cancelable).
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final GuiGraphics graphics;

    protected RenderTooltipEvent(ItemStack itemStack, GuiGraphics graphics) {
        this.itemStack = itemStack;
        this.graphics = graphics;
    }

    public ItemStack getItemStack() { return itemStack; }

    public GuiGraphics getGraphics() { return graphics; }

    public static final class Pre extends RenderTooltipEvent {
        public Pre(ItemStack itemStack, GuiGraphics graphics) { super(itemStack, graphics); }
    }
}
