// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher: the tile renderers by tile class and their shared view.
package net.minecraft.client.renderer.tileentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public final class TileEntityRendererDispatcher {
    public static final TileEntityRendererDispatcher field_147556_a = new TileEntityRendererDispatcher();
    public static double field_147554_b;
    public static double field_147555_c;
    public static double field_147552_d;
    public Map field_147559_m = new HashMap();
    public TextureManager field_147553_e;
    public World field_147550_f;
    private FontRenderer field_147557_n;
    public EntityLivingBase field_147551_g;

    /** The special renderer bound to a tile's class, or null. */
    public TileEntitySpecialRenderer func_147547_b(TileEntity tile) {
        return tile == null ? null : (TileEntitySpecialRenderer) field_147559_m.get(tile.getClass());
    }
}
