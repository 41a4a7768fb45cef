// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.texture.IIconRegister: only its type is reached at boot.
package net.minecraft.client.renderer.texture;

public interface IIconRegister {
}
