// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.texture.TextureManager: textures come from a resource manager.
package net.minecraft.client.renderer.texture;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private final IResourceManager resourceManager;

    public TextureManager(IResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** Binds a texture for the following draws (MFCL routes it to its capture). */
    public void func_110577_a(ResourceLocation resource) {}
}
