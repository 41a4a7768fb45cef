// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.contents.TranslatableContents: a key and its arguments.
package net.minecraft.network.chat.contents;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    public String m_237508_() { return key; }

    /** The translation in the client's language (the key when there is none), with the arguments filled in. */
    @Override public String text() {
        Object[] filled = new Object[args.length];
        for (int index = 0; index < args.length; index++)
            filled[index] = args[index] instanceof Component component ? component.getString() : args[index];
        return I18n.m_118938_(key, filled);
    }
}
