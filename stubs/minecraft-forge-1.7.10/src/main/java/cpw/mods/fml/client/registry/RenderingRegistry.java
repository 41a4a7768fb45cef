// Stand-in for FML 1.7.10's cpw.mods.fml.client.registry.RenderingRegistry: the block render handler registry.
package cpw.mods.fml.client.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.world.IBlockAccess;

public final class RenderingRegistry {
    private static final RenderingRegistry INSTANCE = new RenderingRegistry();
    private int nextRenderId = 42;
    private final Map<Integer, ISimpleBlockRenderingHandler> blockRenderers = new HashMap<Integer, ISimpleBlockRenderingHandler>();

    public static RenderingRegistry instance() {
        return INSTANCE;
    }

    /** A render type no other block renderer uses. */
    public static int getNextAvailableRenderId() {
        return INSTANCE.nextRenderId++;
    }

    /** Registers a handler under its render id. */
    public static void registerBlockHandler(ISimpleBlockRenderingHandler handler) {
        INSTANCE.blockRenderers.put(handler.getRenderId(), handler);
    }

    /** Draws a block of a custom render type through its handler; false without one. */
    public boolean renderWorldBlock(RenderBlocks renderer, IBlockAccess world, int x, int y, int z, Block block, int modelId) {
        ISimpleBlockRenderingHandler handler = blockRenderers.get(modelId);
        return handler != null && handler.renderWorldBlock(world, x, y, z, block, modelId, renderer);
    }

    /** Draws the inventory form of a block of a custom render type through its handler. */
    public void renderInventoryBlock(RenderBlocks renderer, Block block, int metadata, int modelId) {
        ISimpleBlockRenderingHandler handler = blockRenderers.get(modelId);
        if (handler != null) handler.renderInventoryBlock(block, metadata, modelId, renderer);
    }
}
