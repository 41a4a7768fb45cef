// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player: inventory, abilities and open menu.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private int menuIds;
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, String name) {
        super(null, level);
        this.name = name;
        f_36095_ = new InventoryMenu(this);
        f_36096_ = f_36095_;
    }

    @Override public Component m_7755_() { return Component.m_237113_(name); }

    public Inventory m_150109_() { return inventory; }

    /** saveWithoutId: also the inventory, by slot. */
    @Override public CompoundTag m_20240_(CompoundTag into) {
        // Saves the inventory as a compound keyed by slot number, where the game writes a list of
        // stacks each with a Slot byte.
        CompoundTag slots = new CompoundTag();
        for (int slot = 0; slot < inventory.m_6643_(); slot++)
            if (!inventory.m_8020_(slot).m_41619_()) slots.m_128365_(String.valueOf(slot), inventory.m_8020_(slot).m_41739_(new CompoundTag()));
        into.m_128365_("Inventory", slots);
        return super.m_20240_(into);
    }

    @Override public void m_20258_(CompoundTag saved) {
        super.m_20258_(saved);
        CompoundTag slots = saved.m_128469_("Inventory");
        for (String slot : slots.m_128431_()) inventory.m_6836_(Integer.parseInt(slot), ItemStack.m_41712_(slots.m_128469_(slot)));
    }

    public Abilities m_150110_() { return abilities; }

    /** Main hand is the selected inventory slot, offhand the inventory's offhand slot. */
    @Override public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    @Override public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.m_6836_(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {}

    /** openMenu: the provider's menu becomes the open one. */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        menuIds = menuIds % 100 + 1;
        // The previous menu is replaced without being closed, unlike the game's server player,
        // which closes it first.
        f_36096_ = provider.m_7208_(menuIds, inventory, this);
        return OptionalInt.of(menuIds);
    }

    /** closeContainer */
    public void m_6915_() {
        f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }
}
