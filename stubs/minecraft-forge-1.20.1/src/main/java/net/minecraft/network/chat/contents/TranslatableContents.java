// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.contents.TranslatableContents: a key and its arguments.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    public String m_237508_() { return key; }

    @Override public String text() { return key; }
}
