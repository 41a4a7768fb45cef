// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvents: the vanilla sounds MFCL names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** UI_BUTTON_CLICK */
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(
            ResourceKey.m_135785_(Registries.f_256840_, new ResourceLocation("ui.button.click")),
            SoundEvent.m_262824_(new ResourceLocation("ui.button.click")));

    private SoundEvents() {}
}
