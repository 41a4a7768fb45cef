// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket: a menu button click.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Minecraft's is typed for ServerGamePacketListener, not Object.
 */
public record ServerboundContainerButtonClickPacket(int containerId, int buttonId) implements Packet<Object> {}
