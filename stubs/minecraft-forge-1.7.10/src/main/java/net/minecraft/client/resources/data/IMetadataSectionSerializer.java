// Stand-in for Minecraft 1.7.10's net.minecraft.client.resources.data.IMetadataSectionSerializer: only its type is reached.
package net.minecraft.client.resources.data;

public interface IMetadataSectionSerializer {
}
