// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.ItemRenderer: the held-item renderer of a client and its equip progress.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class ItemRenderer {
    private final Minecraft mc;
    private float field_78454_c;
    private float field_78451_d;

    public ItemRenderer(Minecraft mc) {
        this.mc = mc;
    }
}
