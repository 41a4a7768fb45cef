// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.NativeImage: an RGBA image held in memory.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    public NativeImage(int width, int height, boolean clear) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage m_85058_(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) throw new IOException("Not an image");
        return new NativeImage(image);
    }

    public int m_84982_() { return image.getWidth(); }

    public int m_85084_() { return image.getHeight(); }

    /** Pixel as ABGR, the game's native order. */
    public int m_84985_(int x, int y) {
        int argb = image.getRGB(x, y);
        return argb & 0xFF00FF00 | argb >> 16 & 0xFF | (argb & 0xFF) << 16;
    }

    public void m_85066_(Path path) throws IOException {
        ImageIO.write(image, "png", path.toFile());
    }

    /**
     * This stub frees nothing, unlike Minecraft's NativeImage, whose close releases native pixel
     * memory; the constructor's clear flag is ignored here too.
     */
    @Override public void close() {}
}
