// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.events.GuiEventListener: input callbacks, unhandled by default.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_6375_(double x, double y, int button) { return false; }

    default boolean m_6348_(double x, double y, int button) { return false; }

    default boolean m_7979_(double x, double y, int button, double dragX, double dragY) { return false; }

    default boolean m_6050_(double x, double y, double delta) { return false; }

    default boolean m_7933_(int key, int scanCode, int modifiers) { return false; }

    default boolean m_5534_(char character, int modifiers) { return false; }

    default boolean m_5953_(double x, double y) { return false; }

    default void m_93692_(boolean focused) {}

    default boolean m_93696_() { return false; }
}
