// Stand-in for Minecraft 1.7.10's net.minecraft.client.resources.data.TextureMetadataSectionSerializer: only its type is reached.
package net.minecraft.client.resources.data;

public final class TextureMetadataSectionSerializer implements IMetadataSectionSerializer {
}
