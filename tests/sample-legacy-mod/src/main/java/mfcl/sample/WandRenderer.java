package mfcl.sample;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;
import net.minecraftforge.client.IItemRenderer;

/** Draws the wand with the Tessellator in a slot and in the hand (in first person over the player's hand): a square of its icon. */
final class WandRenderer implements IItemRenderer {
    @Override
    public boolean handleRenderType(ItemStack item, ItemRenderType type) {
        return type == ItemRenderType.INVENTORY || type == ItemRenderType.EQUIPPED || type == ItemRenderType.EQUIPPED_FIRST_PERSON;
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper) {
        return false;
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
        Tessellator tessellator = Tessellator.field_78398_a;
        if (type == ItemRenderType.EQUIPPED_FIRST_PERSON) {
            // The player's hand, from the front of the right arm on the player's skin.
            TextureManager textures = Minecraft.func_71410_x().func_110434_K();
            textures.func_110577_a(((AbstractClientPlayer) data[1]).func_110306_p());
            square(tessellator, -1, 1, 44 / 64.0, 32 / 32.0, 48 / 64.0, 20 / 32.0);
            textures.func_110577_a(TextureMap.field_110576_c);
        }
        IIcon icon = item.func_77954_c();
        if (type == ItemRenderType.INVENTORY) square(tessellator, 0, 16, icon.func_94209_e(), icon.func_94206_g(), icon.func_94212_f(), icon.func_94210_h());
        else square(tessellator, 0, 1, icon.func_94209_e(), icon.func_94210_h(), icon.func_94212_f(), icon.func_94206_g());
    }

    /** A square from (0, y) of a side's length, its texture coordinates from (u0, v0) at its low corner to (u1, v1). */
    private static void square(Tessellator tessellator, double y, double side, double u0, double v0, double u1, double v1) {
        tessellator.func_78382_b();
        tessellator.func_78374_a(0, y, 0, u0, v0);
        tessellator.func_78374_a(side, y, 0, u1, v0);
        tessellator.func_78374_a(side, y + side, 0, u1, v1);
        tessellator.func_78374_a(0, y + side, 0, u0, v1);
        tessellator.func_78381_a();
    }
}
