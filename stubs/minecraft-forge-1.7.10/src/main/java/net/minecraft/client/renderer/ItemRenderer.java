// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.ItemRenderer: the held-item renderer of a client.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class ItemRenderer {
    private final Minecraft mc;

    public ItemRenderer(Minecraft mc) {
        this.mc = mc;
    }
}
