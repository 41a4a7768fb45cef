// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory: 36 main, 4 armor and 1 offhand slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public final Player f_35978_;
    public int f_35977_;

    public Inventory(Player player) { this.f_35978_ = player; }

    @Override public int m_6643_() { return 41; }

    @Override public ItemStack m_8020_(int slot) {
        // Slot 41 and up reads the offhand; Minecraft's gives an empty stack.
        return slot < 36 ? f_35974_.get(slot) : slot < 40 ? f_35975_.get(slot - 36) : f_35976_.get(0);
    }

    @Override public void m_6836_(int slot, ItemStack stack) {
        if (slot < 36) f_35974_.set(slot, stack);
        else if (slot < 40) f_35975_.set(slot - 36, stack);
        else f_35976_.set(0, stack);
    }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /** placeItemBackInInventory: into the first empty main slot; without one it drops at the player. */
    public void m_150079_(ItemStack stack) {
        // Fills empty slots only; Minecraft's tops up matching stacks first.
        for (int slot = 0; slot < 36 && !stack.m_41619_(); slot++) {
            if (!f_35974_.get(slot).m_41619_()) continue;
            f_35974_.set(slot, stack.m_41777_());
            stack.m_41764_(0);
        }
        if (!stack.m_41619_()) f_35978_.m_9236_().m_7967_(new ItemEntity(f_35978_.m_9236_(), f_35978_.m_20185_(), f_35978_.m_20186_(), f_35978_.m_20189_(), stack));
    }

    /** countItem */
    public int m_18947_(Item item) {
        int count = 0;
        for (int i = 0; i < m_6643_(); i++) if (m_8020_(i).m_150930_(item)) count += m_8020_(i).m_41613_();
        return count;
    }
}
