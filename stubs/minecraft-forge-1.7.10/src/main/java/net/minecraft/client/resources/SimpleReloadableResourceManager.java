// Stand-in for Minecraft 1.7.10's net.minecraft.client.resources.SimpleReloadableResourceManager: the resource packs in order.
package net.minecraft.client.resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.data.IMetadataSerializer;

public class SimpleReloadableResourceManager implements IResourceManager {
    private final IMetadataSerializer serializer;
    private final List<FileResourcePack> packs = new ArrayList<FileResourcePack>();

    public SimpleReloadableResourceManager(IMetadataSerializer serializer) {
        this.serializer = serializer;
    }

    /** Replaces the packs. */
    public void func_110541_a(List<FileResourcePack> replacement) {
        // Unlike the real manager, no reload listeners are told once the packs change.
        packs.clear();
        packs.addAll(replacement);
    }

    @Override
    public List<byte[]> languageFiles(String code) throws IOException {
        List<byte[]> result = new ArrayList<byte[]>();
        for (FileResourcePack pack : packs) result.addAll(pack.read("lang/" + code + ".lang"));
        return result;
    }
}
