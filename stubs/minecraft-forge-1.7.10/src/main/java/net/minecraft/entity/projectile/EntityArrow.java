// Stand-in for Minecraft 1.7.10's net.minecraft.entity.projectile.EntityArrow: only its type is reached (no arrows fly here).
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;

public abstract class EntityArrow extends Entity {
}
