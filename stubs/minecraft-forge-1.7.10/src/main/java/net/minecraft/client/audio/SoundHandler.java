// Stand-in for Minecraft 1.7.10's net.minecraft.client.audio.SoundHandler: plays sounds (MFCL replaces playSound's body).
package net.minecraft.client.audio;

public class SoundHandler {
    /** Plays the sound. */
    public void func_147682_a(ISound sound) {}
}
