// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.audio.Channel: an audio source; no sound is played.
package com.mojang.blaze3d.audio;

public final class Channel {}
