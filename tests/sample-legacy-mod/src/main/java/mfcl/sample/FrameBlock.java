/*
 * The block takes its render type from FrameBlock.renderId and gives every side and metadata the
 * one icon registered as the mod id followed by frame.
 */
package mfcl.sample;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.util.IIcon;

/** A block of a custom render type, drawn by FrameRenderer with its icon. */
final class FrameBlock extends Block {
    /**
     * Stays -1 until assigned; whatever value it holds is what func_149645_b reports.
     */
    static int renderId = -1;
    private IIcon icon;

    FrameBlock() {
        super(Material.field_151576_e);
    }

    @Override
    public void func_149651_a(IIconRegister register) {
        icon = register.func_94245_a(SampleMod.ID + ":frame");
    }

    @Override
    public IIcon func_149691_a(int side, int metadata) {
        return icon;
    }

    @Override
    public int func_149645_b() {
        return renderId;
    }

    @Override
    public boolean func_149662_c() {
        // Not opaque, so neighbouring blocks still draw the faces that touch it.
        return false;
    }
}
