package mfcl.sample;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

/** A block that only its tile entity's special renderer draws (render type -1), as LampRenderer does. */
final class LampBlock extends Block {
    LampBlock() {
        super(Material.field_151576_e);
    }

    @Override
    public int func_149645_b() {
        return -1;
    }

    @Override
    public boolean func_149662_c() {
        return false;
    }

    @Override
    public boolean hasTileEntity(int metadata) {
        return true;
    }

    @Override
    public TileEntity createTileEntity(World world, int metadata) {
        return new Tile();
    }

    /** The lamp's tile. */
    public static final class Tile extends TileEntity {
    }
}
