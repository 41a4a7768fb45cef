// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.SoundManager: keeps the sounds played, plays none.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SoundInstance;

public final class SoundManager {
    public final List<SoundInstance> played = new CopyOnWriteArrayList<>();

    public void m_120367_(SoundInstance sound) {
        played.add(sound);
    }
}
