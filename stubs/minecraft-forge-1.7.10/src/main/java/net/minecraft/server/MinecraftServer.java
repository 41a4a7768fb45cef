// Stand-in for Minecraft 1.7.10's net.minecraft.server.MinecraftServer (no server runs here).
package net.minecraft.server;

public abstract class MinecraftServer {
}
