// Stand-in for Minecraft 1.20.1's net.minecraft.client.Screenshot: writes a blank image of the frame's size (nothing is rendered).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {}

    public static NativeImage m_92279_(RenderTarget target) {
        return new NativeImage(target.width(), target.height(), true);
    }

    public static void m_92295_(File gameDirectory, String name, RenderTarget target, Consumer<Component> messages) {
        Path file = gameDirectory.toPath().resolve("screenshots").resolve(name);
        try (NativeImage image = m_92279_(target)) {
            Files.createDirectories(file.getParent());
            image.m_85066_(file);
            messages.accept(Component.m_237113_("Saved screenshot as " + file.getFileName()));
        } catch (IOException failure) {
            messages.accept(Component.m_237113_("Couldn't save screenshot: " + failure.getMessage()));
        }
    }
}
