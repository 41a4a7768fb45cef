// Stand-in for Minecraft 1.7.10's net.minecraft.world.World: provider, side, random, info and scoreboard; MFCL's facades supply the block access.
package net.minecraft.world;

import java.util.List;
import java.util.Random;
import net.minecraft.command.IEntitySelector;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraftforge.common.util.ForgeDirection;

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

    /** The total world time in ticks. */
    public abstract long func_82737_E();

    /** The time of day in ticks. */
    public abstract long func_72820_D();

    /** Sets the time of day. */
    public abstract void func_72877_b(long time);

    /** The entity with that id, or null. */
    public abstract Entity func_73045_a(int id);

    /** The player with that name, or null. */
    public abstract EntityPlayer func_72924_a(String name);

    /** Puts a tile entity at a position. */
    public abstract void func_147455_a(int x, int y, int z, TileEntity tile);

    /** Removes the tile entity at a position. */
    public abstract void func_147475_p(int x, int y, int z);

    /** Marks a block for an update to the clients. */
    public abstract void func_147471_g(int x, int y, int z);

    /** Marks a block to be rendered again. */
    public abstract void func_147479_m(int x, int y, int z);

    /** Whether the position holds air. */
    public abstract boolean func_147437_c(int x, int y, int z);

    /** Puts air at a position. */
    public abstract boolean func_147468_f(int x, int y, int z);

    /** Whether an entity may place the block there, against that side. */
    public abstract boolean func_147472_a(Block block, int x, int y, int z, boolean ignoreEntities, int side, Entity entity, ItemStack stack);

    /** The first block hit between two points, or null. */
    public abstract MovingObjectPosition func_147447_a(Vec3 start, Vec3 end, boolean liquids, boolean ignoreNoBox, boolean returnLastUncollidable);

    /** Whether the block's side is solid (Forge). */
    public abstract boolean isSideSolid(int x, int y, int z, ForgeDirection side, boolean fallback);

    /** The packed sky and block light for rendering. */
    public abstract int func_72802_i(int x, int y, int z, int minimum);

    /** The world's height. */
    public abstract int func_72800_K();

    /** Whether the chunk cache holds extended levels. */
    public abstract boolean func_72806_N();

    /** The direct redstone power the block gives towards a side. */
    public abstract int func_72879_k(int x, int y, int z, int side);

    /** The light value at a position. */
    public abstract int func_72849_a(int x, int y, int z, boolean neighbours);

    /** Whether the block gets redstone power from a neighbour. */
    public abstract boolean func_72864_z(int x, int y, int z);

    /** Whether the position's chunk is loaded. */
    public abstract boolean func_72899_e(int x, int y, int z);

    /** Queues a block event. */
    public abstract void func_147452_c(int x, int y, int z, Block block, int id, int data);

    /** Schedules a block update after a delay in ticks. */
    public abstract void func_147464_a(int x, int y, int z, Block block, int delay);

    /** Tells the comparators around the block that it changed. */
    public abstract void func_147453_f(int x, int y, int z, Block block);

    /** Whether the chunks of a box are loaded. */
    public abstract boolean func_72904_c(int minX, int minY, int minZ, int maxX, int maxY, int maxZ);

    /** Plays a sound at a point. */
    public abstract void func_72908_a(double x, double y, double z, String sound, float volume, float pitch);

    /** Plays a sound at a point on this client only. */
    public abstract void func_72980_b(double x, double y, double z, String sound, float volume, float pitch, boolean distanceDelay);

    /** Plays a sound at an entity. */
    public abstract void func_72956_a(Entity entity, String sound, float volume, float pitch);

    /** Plays a sound at a player for everyone but that player. */
    public abstract void func_85173_a(EntityPlayer player, String sound, float volume, float pitch);

    /** The entities of a type within a box. */
    public abstract List func_72872_a(Class type, AxisAlignedBB box);

    /** The entities of a type within a box that the selector accepts. */
    public abstract List func_82733_a(Class type, AxisAlignedBB box, IEntitySelector selector);

    /** The entities within a box, but the one given. */
    public abstract List func_72839_b(Entity excluded, AxisAlignedBB box);
}
