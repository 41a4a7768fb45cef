/*
 * Exposes a legacy block entity's inventory, as seen from one side, through the standard item
 * handler interface. Handler slot indexes are mapped to physical legacy slots through the side's
 * slot array. Stacks are converted between modern and legacy forms at each access. Every operation
 * goes through `guarded`, which turns a failure into a neutral result and logs only the first
 * failure per handler. Real inserts and extracts run inside a logic transaction at the block
 * position and are refused on the client level.
 */
package github.com.gengyoubo.mfcl.content;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyInventoryAccess;

import java.util.concurrent.Callable;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

final class LegacyInventoryHandler implements IItemHandler {
    private final LegacyBlockEntity tile;
    /**
     * Null when the handler has no side; otherwise the `Direction`'s `m_122411_` value.
     */
    private final Integer side;
    private boolean failureReported;

    LegacyInventoryHandler(LegacyBlockEntity tile, Direction side) {
        this.tile = tile;
        this.side = side == null ? null : side.m_122411_();
    }

    /**
     * Refuses any access once the block entity reports removal. Checked exceptions are wrapped
     * with the block position, and runtime exceptions pass through unchanged.
     */
    private <T> T call(Callable<T> action) {
        if (tile.m_58901_())
            throw new IllegalStateException("Inventory capability belongs to a removed block entity");
        try {
            return action.call();
        } catch (RuntimeException error) {
            throw error;
        } catch (Exception error) {
            throw new IllegalStateException("Original inventory operation failed at " + tile.m_58899_(), error);
        }
    }

    /**
     * Returns `rejected` instead of throwing. For example, `getSlots` yields 0 and `extractItem`
     * yields the empty stack on failure.
     */
    private <T> T guarded(Callable<T> action, T rejected) {
        try {
            return call(action);
        } catch (Exception failure) {
            if (!failureReported) {
                failureReported = true;
                LogUtils.getLogger().error("MFCL rejected incompatible inventory operation at {}", tile.m_58899_(), failure);
            }
            return rejected;
        }
    }

    /**
     * Maps a handler index to a physical slot. With a side array {2, 5}, index 1 gives slot 5, and
     * index 2 throws, so `guarded` returns its fallback.
     */
    private int slot(int slot) throws Exception {
        var slots = tile.content().services().inventories().slots(tile.legacy(), side);
        if (slot < 0 || slot >= slots.length)
            throw new IndexOutOfBoundsException(slot);
        return slots[slot];
    }

    @Override
    public int getSlots() {
        return guarded(() -> tile.content().services().inventories().slots(tile.legacy(), side).length, 0);
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return guarded(() -> tile.content().gameplayStack(
                tile.content().services().inventories().get(tile.legacy(), slot(slot))), ItemStack.f_41583_);
    }

    /**
     * Validates the index, then returns one limit that applies to the whole legacy inventory.
     */
    public int getSlotLimit(int slot) {
        return guarded(() -> {
            slot(slot);
            return tile.content().services().inventories().limit(tile.legacy());
        }, 0);
    }

    public boolean isItemValid(int slot, ItemStack stack) {
        if (stack.m_41619_())
            return false;
        return guarded(() -> tile.content().services().inventories()
                .allows(tile.legacy(), slot(slot), tile.content().gameplayStack(stack), side, true), false);
    }

    /**
     * The inserted count is the smallest of: the stack size, and the lower of the inventory limit
     * and the stack's max size minus what is present. For example, limit 64, max 16, 10 present
     * and 8 offered gives min(8, 6) = 6, with a remainder of 2.
     */
    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_())
            return ItemStack.f_41583_;
        return guarded(() -> {
            var content = tile.content();
            var access = content.services().inventories();
            Object old = tile.legacy();
            int physical = slot(slot);
            var incoming = content.gameplayStack(stack);
            if (!access.allows(old, physical, incoming, side, true))
                return stack;
            ItemStack present = content.gameplayStack(access.get(old, physical));
            // An occupied slot whose stack fails the `m_150942_` comparison with the incoming one
            // is refused whole.
            if (!present.m_41619_() && !ItemStack.m_150942_(present, stack))
                return stack;
            int count = Math.min(stack.m_41613_(),
                    Math.min(access.limit(old), stack.m_41741_()) - present.m_41613_());
            if (count <= 0)
                return stack;
            if (!simulate) {
                if (tile.m_58904_().f_46443_)
                    throw new IllegalStateException("Client inventory mutation is not authoritative");
                // The slot is written with the full merged stack. With 10 present and 6 added,
                // that is 16.
                ItemStack combined = stack.m_41777_();
                combined.m_41764_(present.m_41613_() + count);
                content.logicTransaction(tile.m_58904_(), tile.m_58899_(), () -> {
                    access.set(old, physical, content.gameplayStack(combined));
                    return null;
                }, true);
            }
            ItemStack remainder = stack.m_41777_();
            remainder.m_41774_(count);
            return remainder;
        }, stack);
    }

    /**
     * Extraction is capped at what the slot holds. For example, asking for 64 from a slot holding
     * 10 previews 10.
     */
    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0)
            return ItemStack.f_41583_;
        return guarded(() -> {
            var content = tile.content();
            var access = content.services().inventories();
            Object old = tile.legacy();
            int physical = slot(slot);
            var original = access.get(old, physical);
            // A null legacy stack, or a side that may not extract it, yields nothing.
            if (original == null || !access.allows(old, physical, original, side, false))
                return ItemStack.f_41583_;
            ItemStack preview = content.gameplayStack(original);
            preview.m_41764_(Math.min(amount, preview.m_41613_()));
            if (simulate)
                return preview;
            if (tile.m_58904_().f_46443_)
                throw new IllegalStateException("Client inventory mutation is not authoritative");
            // The real removal runs in a transaction. If the legacy removal returns more than
            // previewed, or a different non-empty stack, the call throws. That rolls the
            // transaction back, and `guarded` returns empty.
            return content.logicTransaction(tile.m_58904_(), tile.m_58899_(), () -> {
                ItemStack removed = content.gameplayStack(access.remove(old, physical, preview.m_41613_()));
                if (removed.m_41613_() > preview.m_41613_() || !removed.m_41619_()
                        && !ItemStack.m_150942_(removed, preview))
                    throw new IllegalStateException("Original inventory extraction changed item identity/count");
                return removed;
            }, true);
        }, ItemStack.f_41583_);
    }
}
