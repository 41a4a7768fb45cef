// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.CollisionContext.
package net.minecraft.world.phys.shapes;

/**
 * m_82749_ returns a new context on each call; the game returns one shared empty context.
 */
public interface CollisionContext {
    /** empty */
    static CollisionContext m_82749_() { return new CollisionContext() {}; }
}
