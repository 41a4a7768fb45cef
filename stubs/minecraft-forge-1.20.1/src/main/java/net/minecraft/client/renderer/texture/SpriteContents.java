// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.SpriteContents: a sprite's name.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record SpriteContents(ResourceLocation name) {
    public ResourceLocation m_246162_() { return name; }
}
