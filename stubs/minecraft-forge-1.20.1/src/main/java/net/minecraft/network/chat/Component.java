// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: literal text or a translation key with arguments.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class Component {
    private final ComponentContents contents;

    private Component(ComponentContents contents) { this.contents = contents; }

    /** literal */
    public static Component m_237113_(String text) { return new Component(() -> text); }

    /** translatable */
    public static Component m_237115_(String key) { return m_237110_(key); }

    /** translatable with arguments */
    public static Component m_237110_(String key, Object... args) { return new Component(new TranslatableContents(key, args)); }

    /** empty */
    public static Component m_237119_() { return m_237113_(""); }

    /** withStyle: formatting is not kept (nothing reads it). */
    public Component m_130940_(ChatFormatting format) { return this; }

    public ComponentContents m_214077_() { return contents; }

    public String getString() { return contents.text(); }

    @Override public String toString() { return getString(); }
}
