// Stand-in for Minecraft 1.7.10's net.minecraft.client.resources.data.LanguageMetadataSection: only its type is reached.
package net.minecraft.client.resources.data;

public final class LanguageMetadataSection {
}
