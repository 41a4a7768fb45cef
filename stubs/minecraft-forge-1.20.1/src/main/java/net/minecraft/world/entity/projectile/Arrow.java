// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.Arrow: owner and damage of a shot arrow.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Arrow extends Entity {
    private Entity owner;
    private double damage = 2.0D;

    public Arrow(Level level, double x, double y, double z) {
        super(null, level);
        m_6034_(x, y, z);
    }

    public void m_5602_(Entity owner) { this.owner = owner; }

    public void m_36781_(double damage) { this.damage = damage; }
}
