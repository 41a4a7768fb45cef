// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.texture.TextureManager: textures come from a resource manager.
package net.minecraft.client.renderer.texture;

import net.minecraft.client.resources.IResourceManager;

public class TextureManager {
    private final IResourceManager resourceManager;

    public TextureManager(IResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }
}
