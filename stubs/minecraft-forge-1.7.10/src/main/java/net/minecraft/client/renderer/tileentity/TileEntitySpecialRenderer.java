// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer: a tile's renderer.
package net.minecraft.client.renderer.tileentity;

import net.minecraft.tileentity.TileEntity;

public abstract class TileEntitySpecialRenderer {
    /** Renders a tile at a position. */
    public abstract void func_147500_a(TileEntity tile, double x, double y, double z, float ticks);
}
