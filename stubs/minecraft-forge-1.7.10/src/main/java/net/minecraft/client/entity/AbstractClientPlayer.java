// Stand-in for Minecraft 1.7.10's net.minecraft.client.entity.AbstractClientPlayer: a player on the client, with its skin.
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

public abstract class AbstractClientPlayer extends EntityPlayer {
    /** The skin texture; the stand-in's players wear Steve's. */
    public ResourceLocation func_110306_p() {
        return new ResourceLocation("textures/entity/steve.png");
    }
}
