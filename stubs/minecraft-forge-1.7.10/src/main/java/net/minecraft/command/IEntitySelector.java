// Stand-in for Minecraft 1.7.10's net.minecraft.command.IEntitySelector: picks entities out of a query.
package net.minecraft.command;

import net.minecraft.entity.Entity;

public interface IEntitySelector {
    /** Whether the entity is selected. */
    boolean func_82704_a(Entity entity);
}
