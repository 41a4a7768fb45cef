// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.AbstractClientPlayer: a player seen by the client.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    public ResourceLocation m_108560_() { return DefaultPlayerSkin.m_118626_(); }
}
