// Stand-in for the Thaumcraft 4 blocks that turn the land around them magical: right-clicked, its column becomes a magical forest.
package thaumcraft.common.blocks;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import thaumcraft.common.lib.utils.Utils;
import thaumcraft.common.lib.world.ThaumcraftWorldGenerator;

public final class BlockBiomeShift extends Block {
    public BlockBiomeShift() {
        super(Material.field_151576_e);
    }

    @Override
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) {
        Utils.setBiomeAt(world, x, z, ThaumcraftWorldGenerator.biomeMagicalForest);
        return true;
    }
}
