// Stand-in for Minecraft 1.7.10's net.minecraft.client.audio.ISound: a sound to play, named by its location.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

public interface ISound {
    /** The sound's location. */
    ResourceLocation func_147650_b();
}
