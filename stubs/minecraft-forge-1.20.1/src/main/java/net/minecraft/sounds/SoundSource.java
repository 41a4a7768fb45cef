// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundSource: the sound categories MFCL names.
package net.minecraft.sounds;

public enum SoundSource { MASTER }
