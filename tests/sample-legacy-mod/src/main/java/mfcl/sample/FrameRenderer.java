/*
 * Draws the frame block as six white quads built from the FACES table, each face carrying the full
 * side-0 icon. The inventory path opens and draws its own tessellator batch around a cube centred
 * on the origin. The world path only adds vertices at the block's position to the batch that is
 * already open.
 */
package mfcl.sample;

import cpw.mods.fml.client.registry.ISimpleBlockRenderingHandler;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;

/** Draws the frame block with the Tessellator: its icon on each of the six faces of the cube. */
final class FrameRenderer implements ISimpleBlockRenderingHandler {
    /** Per face (down, up, north, south, west, east): its normal, then its four corners counter-clockwise seen from outside. */
    private static final int[][] FACES = {
            {0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1}, {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 0},
            {0, 0, -1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0}, {0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
            {-1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0}, {1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1}};

    @Override
    public void renderInventoryBlock(Block block, int metadata, int modelId, RenderBlocks renderer) {
        Tessellator tessellator = Tessellator.field_78398_a;
        tessellator.func_78382_b();
        // Offsets of -0.5 centre the unit cube on the origin; the batch is started and drawn here
        // because none is open.
        cube(tessellator, block.func_149691_a(0, metadata), -0.5, -0.5, -0.5);
        tessellator.func_78381_a();
    }

    @Override
    public boolean renderWorldBlock(IBlockAccess world, int x, int y, int z, Block block, int modelId, RenderBlocks renderer) {
        Tessellator tessellator = Tessellator.field_78398_a;
        // In the world the batch is already open, so only vertices are added. The fixed brightness
        // makes the frame look the same in any light.
        tessellator.func_78380_c(0xF000F0);
        cube(tessellator, block.func_149691_a(0, world.func_72805_g(x, y, z)), x, y, z);
        // Returning true reports that something was drawn.
        return true;
    }

    @Override
    public boolean shouldRender3DInInventory(int modelId) {
        // Returning true makes the item use renderInventoryBlock rather than a flat icon.
        return true;
    }

    @Override
    public int getRenderId() {
        return FrameBlock.renderId;
    }

    private static void cube(Tessellator tessellator, IIcon icon, double x, double y, double z) {
        // Corners 0 to 3 take (minU, maxV), (maxU, maxV), (maxU, minV) and (minU, minV), so each
        // face's first two corners get the texture's bottom edge.
        double[] u = {icon.func_94209_e(), icon.func_94212_f(), icon.func_94212_f(), icon.func_94209_e()};
        double[] v = {icon.func_94210_h(), icon.func_94210_h(), icon.func_94206_g(), icon.func_94206_g()};
        // White leaves the icon's own colours unchanged.
        tessellator.func_78386_a(1.0F, 1.0F, 1.0F);
        for (int[] face : FACES) {
            tessellator.func_78375_b(face[0], face[1], face[2]);
            // Corner n's offsets sit at indexes 3+3n to 5+3n. For the down face, corner 1 is (1,
            // 0, 0), so a block at 4, 64, 7 puts it at 5, 64, 7.
            for (int corner = 0; corner < 4; corner++)
                tessellator.func_78374_a(x + face[3 + corner * 3], y + face[4 + corner * 3], z + face[5 + corner * 3], u[corner], v[corner]);
        }
    }
}
