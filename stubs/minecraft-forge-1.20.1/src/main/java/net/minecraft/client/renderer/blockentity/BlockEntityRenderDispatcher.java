// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: nothing is dispatched.
package net.minecraft.client.renderer.blockentity;

public final class BlockEntityRenderDispatcher {}
