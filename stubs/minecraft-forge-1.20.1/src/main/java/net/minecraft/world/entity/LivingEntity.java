// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity: held items and item use.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private InteractionHand usingHand;
    private int useRemaining;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    public ItemStack m_21120_(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.f_41583_); }

    public void m_21008_(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    /** startUsingItem: the held item's use duration starts counting down. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || usingHand != null) return;
        usingHand = hand;
        useRemaining = stack.m_41779_();
    }

    public boolean m_6117_() { return usingHand != null; }

    public ItemStack m_21211_() { return usingHand == null ? ItemStack.f_41583_ : m_21120_(usingHand); }

    public int m_21212_() { return useRemaining; }

    public void m_5810_() { usingHand = null; useRemaining = 0; }

    /** releaseUsingItem: the item in use is released with the ticks it had left. */
    public void m_21253_() {
        if (usingHand != null) m_21120_(usingHand).m_41674_(m_9236_(), this, useRemaining);
        m_5810_();
    }

    /** tick: an item in use gets its using tick; at the end of its duration the use stops. */
    @Override public void m_8119_() {
        if (usingHand == null) return;
        m_21120_(usingHand).m_41731_(m_9236_(), this, useRemaining);
        if (usingHand != null && --useRemaining <= 0) m_5810_();
    }
}
