// Stand-in for Minecraft 1.20.1's net.minecraft.world.InteractionResult.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Lacks Minecraft's CONSUME_PARTIAL.
     */
    SUCCESS, CONSUME, PASS, FAIL;

    /** consumesAction */
    public boolean m_19077_() { return this == SUCCESS || this == CONSUME; }
}
