// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.DefaultPlayerSkin.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/player/wide/steve.png");

    private DefaultPlayerSkin() {}

    public static ResourceLocation m_118626_() { return STEVE; }
}
