/*
 * The block's click handler and its scheduled tick both read and print the state of this block. A
 * click raises the tile's count, prints it with the update count and the biome name, plays a sound
 * and schedules the tick five ticks later. The tick prints the world time, the number of nearby
 * players and whether air is above. The tile stores both counters as NBT ints under count and
 * updates.
 */
package mfcl.sample;

import java.util.List;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

/** A block whose tile entity counts right-clicks and its own updates, both saved; a click clicks and schedules a tick. */
final class CounterBlock extends Block {
    CounterBlock() {
        super(Material.field_151576_e);
    }

    @Override
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) {
        // A Tile is always present here, since createTileEntity gives this block one.
        Tile tile = (Tile) world.func_147438_o(x, y, z);
        tile.count++;
        // Marking the tile changed gets the new count saved.
        tile.func_70296_d();
        System.out.println("Sample: " + player.func_70005_c_() + " clicked the counter to " + tile.count + " after "
                + tile.updates + " updates in " + world.func_72807_a(x, z).field_76791_y);
        // The sound plays at the block's centre, half a block in from its corner.
        world.func_72908_a(x + 0.5, y + 0.5, z + 0.5, "random.click", 1.0F, 1.0F);
        // This schedules func_149674_a for this block five ticks later.
        world.func_147464_a(x, y, z, this, 5);
        return true;
    }

    /** Five ticks after a click: tells who is near and whether the counter has air above it. */
    @Override
    public void func_149674_a(World world, int x, int y, int z, Random random) {
        // The box reaches 8 blocks past the block's own cell on each side: a block at 0, 64, 0
        // gives -8, 56, -8 to 9, 73, 9.
        List players = world.func_72872_a(EntityPlayer.class, AxisAlignedBB.func_72330_a(x - 8, y - 8, z - 8, x + 9, y + 9, z + 9));
        System.out.println("Sample: the counter ticked at " + world.func_82737_E() + " with " + players.size()
                + " player(s) near and air above " + world.func_147437_c(x, y + 1, z));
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
            // Each update marks the tile changed, so the growing count gets saved.
            func_70296_d();
        }

        @Override
        public void func_145839_a(NBTTagCompound tag) {
            super.func_145839_a(tag);
            // A missing key reads as 0.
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
