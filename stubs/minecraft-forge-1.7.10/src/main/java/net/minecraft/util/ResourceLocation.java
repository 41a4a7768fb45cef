// Stand-in for Minecraft 1.7.10's net.minecraft.util.ResourceLocation: a resource's domain and path.
package net.minecraft.util;

public class ResourceLocation {
    private final String field_110626_a;
    private final String field_110625_b;

    /** Parses {@code domain:path}; the domain defaults to minecraft. */
    public ResourceLocation(String location) {
        int colon = location.indexOf(':');
        field_110626_a = colon > 1 ? location.substring(0, colon).toLowerCase() : "minecraft";
        field_110625_b = colon >= 0 ? location.substring(colon + 1) : location;
    }

    @Override
    public String toString() {
        return field_110626_a + ":" + field_110625_b;
    }
}
