// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.EntityPlayerMP: a server-side player.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.ItemInWorldManager;
import net.minecraft.stats.StatisticsFile;
import net.minecraft.world.WorldServer;

public class EntityPlayerMP extends EntityPlayer {
    public final ItemInWorldManager field_71134_c;
    private StatisticsFile field_147103_bO;

    public EntityPlayerMP(MinecraftServer server, WorldServer world, GameProfile profile, ItemInWorldManager manager) {
        // Unlike the real player, world and profile are ignored here.
        field_71134_c = manager;
        manager.field_73090_b = this;
    }
}
