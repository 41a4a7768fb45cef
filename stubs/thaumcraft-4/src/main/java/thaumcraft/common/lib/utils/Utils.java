// Stand-in for Thaumcraft 4's thaumcraft.common.lib.utils.Utils: changes a column's biome (MFCL replaces the body).
package thaumcraft.common.lib.utils;

import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;

public final class Utils {
    private Utils() {}

    /** Sets the biome of the column at x, z; without MFCL there is no chunk to write it to here. */
    public static void setBiomeAt(World world, int x, int z, BiomeGenBase biome) {
        throw new UnsupportedOperationException("No chunk biome storage outside MFCL");
    }
}
