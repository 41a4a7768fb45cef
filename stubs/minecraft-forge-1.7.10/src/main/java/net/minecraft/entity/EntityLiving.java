// Stand-in for Minecraft 1.7.10's net.minecraft.entity.EntityLiving: a living entity other than a player (only its type is reached).
package net.minecraft.entity;

public abstract class EntityLiving extends EntityLivingBase {
}
