// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer: a tile's renderer.
package net.minecraft.client.renderer.tileentity;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

public abstract class TileEntitySpecialRenderer {
    protected TileEntityRendererDispatcher field_147501_a;

    /** Renders a tile at a position. */
    public abstract void func_147500_a(TileEntity tile, double x, double y, double z, float ticks);

    /** Binds a texture through the dispatcher's texture manager. */
    protected void func_147499_a(ResourceLocation texture) {
        TextureManager textures = field_147501_a.field_147553_e;
        if (textures != null) textures.func_110577_a(texture);
    }

    /** Sets the dispatcher it draws for. */
    public void func_147497_a(TileEntityRendererDispatcher dispatcher) {
        field_147501_a = dispatcher;
    }
}
