// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvent: a sound id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id); }

    /** getLocation */
    public ResourceLocation m_11660_() { return location; }
}
