// Stand-in for Minecraft 1.7.10's net.minecraft.client.resources.data.IMetadataSerializer: the section serializers by section type.
package net.minecraft.client.resources.data;

import java.util.HashMap;
import java.util.Map;

public class IMetadataSerializer {
    private final Map<Class<?>, IMetadataSectionSerializer> serializers = new HashMap<Class<?>, IMetadataSectionSerializer>();

    /** Registers a section serializer. */
    public void func_110504_a(IMetadataSectionSerializer serializer, Class<?> section) {
        serializers.put(section, serializer);
    }
}
