// Stand-in for Minecraft 1.7.10's net.minecraft.entity.EntityLivingBase: a living entity's active potion effects.
package net.minecraft.entity;

import java.util.HashMap;

public abstract class EntityLivingBase extends Entity {
    private HashMap field_70713_bf = new HashMap();
}
