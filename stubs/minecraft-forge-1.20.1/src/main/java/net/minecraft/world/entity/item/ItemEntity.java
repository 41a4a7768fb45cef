// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.ItemEntity: a dropped stack.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private UUID thrower;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        // No entity type or motion; the game gives a small random toss.
        super(null, level);
        m_6034_(x, y, z);
        this.item = item;
    }

    public ItemStack m_32055_() { return item; }

    public void m_32052_(UUID thrower) { this.thrower = thrower; }

    /** setDefaultPickUpDelay */
    public void m_32060_() { pickupDelay = 10; }

    /** setNeverPickUp */
    public void m_32062_() { pickupDelay = Short.MAX_VALUE; }
}
