// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.EditBox: a text field keeping its value and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String m_94155_() { return value; }

    /** setValue: clipped to the maximum length; notifies the responder. */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) m_94144_(value);
    }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean inside = m_5953_(mouseX, mouseY);
        m_93692_(inside);
        return inside;
    }

    @Override public boolean m_5534_(char character, int modifiers) {
        if (!m_93696_() || character < ' ') return false;
        // Appends at the end; the game inserts at the cursor, replaces any selection and refuses
        // characters that are not allowed in chat.
        m_94144_(value + character);
        return true;
    }

    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!m_93696_() || key != 259 || value.isEmpty()) return false;
        m_94144_(value.substring(0, value.length() - 1));
        return true;
    }
}
