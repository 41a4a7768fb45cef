// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher: the tile renderers' shared objects (no renderers).
package net.minecraft.client.renderer.tileentity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.tileentity.TileEntity;

public final class TileEntityRendererDispatcher {
    public static final TileEntityRendererDispatcher field_147556_a = new TileEntityRendererDispatcher();
    public TextureManager field_147553_e;
    private FontRenderer field_147557_n;
    public EntityLivingBase field_147551_g;

    /** The special renderer of a tile; the stand-in has none. */
    public TileEntitySpecialRenderer func_147547_b(TileEntity tile) {
        return null;
    }
}
