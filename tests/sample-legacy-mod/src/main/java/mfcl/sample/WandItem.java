package mfcl.sample;

import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.item.Item;
import net.minecraft.util.IIcon;

/** An item drawn by its own renderer, WandRenderer, with its icon. */
final class WandItem extends Item {
    private IIcon icon;

    @Override
    public void func_94581_a(IIconRegister register) {
        icon = register.func_94245_a(SampleMod.ID + ":wand");
    }

    @Override
    public IIcon func_77617_a(int damage) {
        return icon;
    }
}
