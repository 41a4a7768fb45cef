// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientGamePacketListener: what handles the game's packets on the client.
package net.minecraft.network.protocol.game;

/**
 * Declares none of Minecraft's packet handler methods.
 */
public interface ClientGamePacketListener {
}
