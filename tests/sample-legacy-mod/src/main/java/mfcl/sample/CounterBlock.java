package mfcl.sample;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

/** A block whose tile entity keeps a saved counter. */
final class CounterBlock extends Block {
    CounterBlock() {
        super(Material.field_151576_e);
    }

    @Override
    public boolean hasTileEntity(int metadata) {
        return true;
    }

    @Override
    public TileEntity createTileEntity(World world, int metadata) {
        return new Tile();
    }

    /** The counter. */
    public static final class Tile extends TileEntity {
        int count;

        @Override
        public void func_145839_a(NBTTagCompound tag) {
            super.func_145839_a(tag);
            count = tag.func_74762_e("count");
        }

        @Override
        public void func_145841_b(NBTTagCompound tag) {
            super.func_145841_b(tag);
            tag.func_74768_a("count", count);
        }
    }
}
