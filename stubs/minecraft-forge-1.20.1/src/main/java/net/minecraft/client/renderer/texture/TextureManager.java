// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureManager: keeps registered textures by id.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new ConcurrentHashMap<>();
    private final Map<String, Integer> dynamicIds = new ConcurrentHashMap<>();

    public AbstractTexture m_118506_(ResourceLocation id) {
        return textures.get(id);
    }

    /** The atlas with this id, created on first use. */
    public TextureAtlas atlas(ResourceLocation id) {
        return (TextureAtlas) textures.computeIfAbsent(id, key -> new TextureAtlas());
    }

    /** register: a fresh dynamic id under {@code minecraft:dynamic/<prefix>_<n>}. */
    public ResourceLocation m_118490_(String prefix, DynamicTexture texture) {
        int index = dynamicIds.merge(prefix, 1, Integer::sum);
        ResourceLocation id = new ResourceLocation("dynamic/" + prefix + "_" + index);
        textures.put(id, texture);
        return id;
    }
}
