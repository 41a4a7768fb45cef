// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.pipeline.RenderTarget: a frame buffer's size; holds no pixels.
package com.mojang.blaze3d.pipeline;

public record RenderTarget(int width, int height) {}
