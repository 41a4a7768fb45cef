// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.EntityRenderer: holds the item renderer.
package net.minecraft.client.renderer;

public class EntityRenderer {
    public ItemRenderer field_78516_c;
}
