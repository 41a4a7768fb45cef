// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.RenderBlocks: block rendering entry points (the stand-in draws nothing).
package net.minecraft.client.renderer;

import net.minecraft.block.Block;

public class RenderBlocks {
    /** Renders a block in the world by its render type. */
    public boolean func_147805_b(Block block, int x, int y, int z) {
        return false;
    }

    /** Whether items of a render type are drawn as 3D blocks. */
    public static boolean func_147739_a(int renderType) {
        return renderType == 0;
    }
}
