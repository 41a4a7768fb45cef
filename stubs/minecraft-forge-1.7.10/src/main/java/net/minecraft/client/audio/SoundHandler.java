// Stand-in for Minecraft 1.7.10's net.minecraft.client.audio.SoundHandler: only its type is reached at boot.
package net.minecraft.client.audio;

public class SoundHandler {
}
