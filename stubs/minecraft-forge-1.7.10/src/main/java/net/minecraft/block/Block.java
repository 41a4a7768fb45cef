// Stand-in for Minecraft 1.7.10's net.minecraft.block.Block: the block registry and the overridable block hooks that are reached.
package net.minecraft.block;

import java.util.List;
import java.util.Random;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.IIcon;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

public class Block {
    public static final RegistryNamespaced field_149771_c = new RegistryNamespaced();
    protected final Material material;
    private String unlocalizedName = "";
    private float field_149782_v;

    protected Block(Material material) {
        this.material = material;
    }

    /** The block of a block's item, else null. */
    public static Block func_149634_a(Item item) {
        return item instanceof ItemBlock ? ((ItemBlock) item).field_150939_a : null;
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

    /** The icon of a side; the stand-in keeps none. */
    public IIcon func_149691_a(int side, int metadata) {
        return null;
    }

    /** Explosion resistance. */
    public float func_149638_a(Entity exploder) {
        return 0.0F;
    }

    /** Light value. */
    public int func_149750_m() {
        return 0;
    }

    /** Whether it is an opaque cube. */
    public boolean func_149662_c() {
        return true;
    }

    /** The render type; 0 is a plain cube. */
    public int func_149645_b() {
        return 0;
    }

    public boolean canRenderInPass(int pass) {
        return pass == 0;
    }

    /** How many items a broken block drops. */
    public int func_149679_a(int fortune, Random random) {
        return 1;
    }

    /** The item a broken block drops. */
    public Item func_149650_a(int metadata, Random random, int fortune) {
        return Item.func_150898_a(this);
    }

    /** Updates the bounds from the world; the stand-in's bounds are the full cube. */
    public void func_149719_a(IBlockAccess world, int x, int y, int z) {}

    /** Sets the bounds for item rendering. */
    public void func_149683_g() {}

    /** Adds the block's collision box when it meets the mask. */
    public void func_149743_a(World world, int x, int y, int z, AxisAlignedBB mask, List list, Entity entity) {
        AxisAlignedBB box = func_149633_g(world, x, y, z);
        if (mask.field_72336_d > box.field_72340_a && mask.field_72340_a < box.field_72336_d
                && mask.field_72337_e > box.field_72338_b && mask.field_72338_b < box.field_72337_e
                && mask.field_72334_f > box.field_72339_c && mask.field_72339_c < box.field_72334_f) list.add(box);
    }

    /** The selection box. */
    public AxisAlignedBB func_149633_g(World world, int x, int y, int z) {
        return AxisAlignedBB.func_72330_a(x, y, z, x + 1, y + 1, z + 1);
    }

    /** The metadata a placed block gets. */
    public int func_149660_a(World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ, int metadata) {
        return metadata;
    }

    /** Whether it emits redstone power. */
    public boolean func_149744_f() {
        return false;
    }

    /** Forge: whether a side is solid; a cube that is opaque and gives no power is solid on all sides. */
    public boolean isSideSolid(IBlockAccess world, int x, int y, int z, ForgeDirection side) {
        return func_149662_c() && !func_149744_f();
    }

    /** Whether comparators read it. */
    public boolean func_149740_M() {
        return false;
    }

    /** The comparator signal. */
    public int func_149736_g(World world, int x, int y, int z, int side) {
        return 0;
    }

    /** The weak redstone signal towards a side. */
    public int func_149709_b(IBlockAccess world, int x, int y, int z, int side) {
        return 0;
    }

    /** The direct redstone signal towards a side. */
    public int func_149748_c(IBlockAccess world, int x, int y, int z, int side) {
        return 0;
    }

    /** A block event; whether it was handled. */
    public boolean func_149696_a(World world, int x, int y, int z, int id, int data) {
        return false;
    }

    /** A right click on the block; whether it was handled. */
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) {
        return false;
    }

    /** A scheduled tick. */
    public void func_149674_a(World world, int x, int y, int z, Random random) {}

    /** Placed by an entity. */
    public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {}

    /** After placement, with the metadata placed. */
    public void func_149714_e(World world, int x, int y, int z, int metadata) {}

    public boolean hasTileEntity(int metadata) {
        return false;
    }

    public TileEntity createTileEntity(World world, int metadata) {
        return null;
    }
}
