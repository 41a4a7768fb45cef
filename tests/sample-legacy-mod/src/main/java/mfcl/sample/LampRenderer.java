package mfcl.sample;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

/** Draws the lamp's tile with the Tessellator: a quad of a texture from the sample's jar across the block's middle. */
final class LampRenderer extends TileEntitySpecialRenderer {
    private static final ResourceLocation TEXTURE = new ResourceLocation(SampleMod.ID + ":textures/blocks/frame.png");

    @Override
    public void func_147500_a(TileEntity tile, double x, double y, double z, float ticks) {
        func_147499_a(TEXTURE);
        Tessellator tessellator = Tessellator.field_78398_a;
        tessellator.func_78382_b();
        tessellator.func_78374_a(x, y, z + 0.5, 0, 1);
        tessellator.func_78374_a(x + 1, y, z + 0.5, 1, 1);
        tessellator.func_78374_a(x + 1, y + 1, z + 0.5, 1, 0);
        tessellator.func_78374_a(x, y + 1, z + 0.5, 0, 0);
        tessellator.func_78381_a();
    }
}
