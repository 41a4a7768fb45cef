// Stand-in for Minecraft 1.7.10's net.minecraft.network.INetHandler: only its type is reached.
package net.minecraft.network;

public interface INetHandler {
}
