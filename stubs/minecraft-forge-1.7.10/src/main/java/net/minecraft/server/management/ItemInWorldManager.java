// Stand-in for Minecraft 1.7.10's net.minecraft.server.management.ItemInWorldManager: a server player's block and item use.
package net.minecraft.server.management;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.World;

public class ItemInWorldManager {
    public World field_73092_a;
    public EntityPlayerMP field_73090_b;

    public ItemInWorldManager(World world) {
        field_73092_a = world;
    }
}
