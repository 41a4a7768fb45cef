// Stand-in for Minecraft 1.7.10's net.minecraft.block.Block: the block registry and the overridable block hooks that are reached.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.world.World;

public class Block {
    public static final RegistryNamespaced field_149771_c = new RegistryNamespaced();
    protected final Material material;
    private String unlocalizedName = "";

    protected Block(Material material) {
        this.material = material;
    }

    /** Sets the unlocalized name. */
    public Block func_149663_c(String name) {
        unlocalizedName = name;
        return this;
    }

    /** The unlocalized name its item reports. */
    public String unlocalizedName() {
        return "tile." + unlocalizedName;
    }

    /** Registers the block's icons. */
    public void func_149651_a(IIconRegister register) {}

    /** The metadata of the item a broken block drops. */
    public int func_149692_a(int metadata) {
        return 0;
    }

    public boolean hasTileEntity(int metadata) {
        return false;
    }

    public TileEntity createTileEntity(World world, int metadata) {
        return null;
    }
}
