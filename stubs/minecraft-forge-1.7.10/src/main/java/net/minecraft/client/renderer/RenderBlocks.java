// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.RenderBlocks: block rendering entry points (the stand-in draws no vanilla render type; FML's custom ones go to their handlers).
package net.minecraft.client.renderer;

import cpw.mods.fml.client.registry.RenderingRegistry;

import net.minecraft.block.Block;
import net.minecraft.world.IBlockAccess;

public class RenderBlocks {
    public IBlockAccess field_147845_a;

    public RenderBlocks(IBlockAccess world) {
        field_147845_a = world;
    }

    public RenderBlocks() {}

    /** Renders a block in the world by its render type; a type no vanilla renderer has is FML's, drawn by its handler. */
    public boolean func_147805_b(Block block, int x, int y, int z) {
        return RenderingRegistry.instance().renderWorldBlock(this, field_147845_a, x, y, z, block, block.func_149645_b());
    }

    /** Whether items of a render type are drawn as 3D blocks. */
    public static boolean func_147739_a(int renderType) {
        return renderType == 0;
    }
}
