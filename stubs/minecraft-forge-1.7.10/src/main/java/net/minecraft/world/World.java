// Stand-in for Minecraft 1.7.10's net.minecraft.world.World: provider, side, random, info and scoreboard; MFCL's facades supply the block access.
package net.minecraft.world;

import java.util.Random;
import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.biome.BiomeGenBase;

import net.minecraft.block.Block;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.world.storage.WorldInfo;

public abstract class World implements IBlockAccess {
    public WorldProvider field_73011_w;
    public boolean field_72995_K;
    public Random field_73012_v;
    protected WorldInfo field_72986_A;
    private Scoreboard field_96442_D;

    /** Marks a tile entity's chunk changed. */
    public abstract void func_147476_b(int x, int y, int z, TileEntity tile);

    /** The biome of a column. */
    public abstract BiomeGenBase func_72807_a(int x, int z);

    /** Adds an entity to the world. */
    public abstract boolean func_72838_d(Entity entity);

    /** Sets the metadata at a position and notifies as the flags say. */
    public abstract boolean func_72921_c(int x, int y, int z, int metadata, int flags);

    /** Sets a block and its metadata. */
    public abstract boolean func_147465_d(int x, int y, int z, Block block, int metadata, int flags);
}
