package mfcl.sample;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

/** A block whose tile entity counts right-clicks and its own updates, both saved. */
final class CounterBlock extends Block {
    CounterBlock() {
        super(Material.field_151576_e);
    }

    @Override
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) {
        Tile tile = (Tile) world.func_147438_o(x, y, z);
        tile.count++;
        tile.func_70296_d();
        System.out.println("Sample: " + player.func_70005_c_() + " clicked the counter to " + tile.count + " after "
                + tile.updates + " updates in " + world.func_72807_a(x, z).field_76791_y);
        return true;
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
        int updates;

        @Override
        public void func_145845_h() {
            updates++;
            func_70296_d();
        }

        @Override
        public void func_145839_a(NBTTagCompound tag) {
            super.func_145839_a(tag);
            count = tag.func_74762_e("count");
            updates = tag.func_74762_e("updates");
        }

        @Override
        public void func_145841_b(NBTTagCompound tag) {
            super.func_145841_b(tag);
            tag.func_74768_a("count", count);
            tag.func_74768_a("updates", updates);
        }
    }
}
