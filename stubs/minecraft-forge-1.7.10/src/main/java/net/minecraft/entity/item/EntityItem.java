// Stand-in for Minecraft 1.7.10's net.minecraft.entity.item.EntityItem: only its type is reached.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;

public abstract class EntityItem extends Entity {
}
