// Stand-in for Minecraft 1.7.10's net.minecraft.client.resources.IResourceManager: the language files of all resource packs.
package net.minecraft.client.resources;

import java.io.IOException;
import java.util.List;

public interface IResourceManager {
    /** The contents of every assets/(domain)/lang/(code).lang, pack order. */
    List<byte[]> languageFiles(String code) throws IOException;
}
