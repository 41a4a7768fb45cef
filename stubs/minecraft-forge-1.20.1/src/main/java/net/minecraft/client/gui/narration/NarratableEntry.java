// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.narration.NarratableEntry: narration defaults to none.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    default NarrationPriority m_142684_() { return NarrationPriority.NONE; }

    default void m_142291_(NarrationElementOutput output) {}

    enum NarrationPriority { NONE, FOCUSED, HOVERED }
}
