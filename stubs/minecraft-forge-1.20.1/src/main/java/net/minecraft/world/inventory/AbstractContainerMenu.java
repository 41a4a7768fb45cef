// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu: slots and the carried stack.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int f_38840_;
    private final MenuType<?> type;
    private ItemStack carried = ItemStack.f_41583_;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> type, int id) {
        this.type = type;
        this.f_38840_ = id;
    }

    /** getType */
    public MenuType<?> m_6772_() { return type; }

    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    /** The 27 main and 9 hotbar slots of a player inventory, vanilla layout from {@code top}. */
    void addInventorySlots(Inventory inventory, int top) {
        for (int i = 0; i < 36; i++) m_38897_(new Slot(inventory, i < 27 ? i + 9 : i - 27, 8 + i % 9 * 18, i < 27 ? top + i / 9 * 18 : top + 58));
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    public ItemStack m_142621_() { return carried; }

    public void m_142503_(ItemStack stack) { carried = stack; }

    /** broadcastChanges: the slots that changed since the last call go to the synchronizer. */
    public void m_38946_() {
        sendChanges();
    }

    /** setSynchronizer: from now on the menu's changes go to {@code synchronizer}, starting with what it holds. */
    public void m_150416_(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendChanges();
    }

    private void sendChanges() {
        if (synchronizer == null) return;
        for (int index = 0; index < f_38839_.size(); index++) {
            if (index == remoteSlots.size()) remoteSlots.add(ItemStack.f_41583_);
            ItemStack stack = m_38853_(index).m_7993_();
            if (ItemStack.m_41728_(remoteSlots.get(index), stack)) continue;
            remoteSlots.set(index, stack.m_41777_());
            synchronizer.m_142074_(this, index, stack.m_41777_());
        }
    }

    public abstract boolean m_6875_(Player player);

    public abstract ItemStack m_7648_(Player player, int index);

    /** clicked: PICKUP swaps or merges the carried stack with the slot, THROW empties the slot. */
    public void m_150399_(int index, int button, ClickType type, Player player) {
        if (index < 0 || index >= f_38839_.size()) return;
        Slot slot = m_38853_(index);
        ItemStack held = slot.m_7993_();
        if (type == ClickType.THROW) {
            slot.m_5852_(ItemStack.f_41583_);
        } else if (type == ClickType.PICKUP) {
            if (!carried.m_41619_() && ItemStack.m_150942_(carried, held)) {
                held.m_41769_(carried.m_41613_());
                carried = ItemStack.f_41583_;
                slot.m_5852_(held);
            } else {
                slot.m_5852_(carried);
                carried = held;
                if (!held.m_41619_()) slot.m_142406_(player, held);
            }
        }
        m_38946_();
    }

    public boolean m_6366_(Player player, int id) { return false; }

    public void m_6877_(Player player) { carried = ItemStack.f_41583_; }
}
