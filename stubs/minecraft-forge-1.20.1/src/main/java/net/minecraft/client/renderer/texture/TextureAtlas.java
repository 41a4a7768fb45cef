// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureAtlas: hands out one full-size sprite per name.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    /** getSprite */
    public TextureAtlasSprite m_118316_(ResourceLocation name) {
        // Unknown names get a new whole-atlas sprite, not Minecraft's missing sprite.
        return sprites.computeIfAbsent(name, key -> new TextureAtlasSprite(new SpriteContents(key), 0F, 1F, 0F, 1F));
    }
}
