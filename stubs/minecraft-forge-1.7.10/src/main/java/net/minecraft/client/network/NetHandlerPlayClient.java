// Stand-in for Minecraft 1.7.10's net.minecraft.client.network.NetHandlerPlayClient: only its type is reached.
package net.minecraft.client.network;

import net.minecraft.network.INetHandler;

public abstract class NetHandlerPlayClient implements INetHandler {
}
