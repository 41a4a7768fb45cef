// Stand-in for Minecraft 1.7.10's net.minecraft.util.ResourceLocation: a resource's domain and path.
package net.minecraft.util;

/**
 * No equals or hashCode here, unlike Minecraft.
 */
public class ResourceLocation {
    private final String field_110626_a;
    private final String field_110625_b;

    public ResourceLocation(String domain, String path) {
        field_110626_a = domain == null || domain.isEmpty() ? "minecraft" : domain;
        field_110625_b = path;
    }

    /** {@code domain:path}, the domain {@code minecraft} when none is given. */
    public ResourceLocation(String location) {
        this(location.indexOf(':') > 0 ? location.substring(0, location.indexOf(':')).toLowerCase() : "minecraft",
                location.substring(location.indexOf(':') + 1));
    }

    @Override
    public String toString() {
        return field_110626_a + ":" + field_110625_b;
    }
}
