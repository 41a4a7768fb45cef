/*
 * Mirrors a legacy device container as a native menu that a modern player can use. On the server,
 * `open` builds the menu from a legacy request and sends the device descriptor and slot
 * coordinates. The client rebuilds a slot-only copy from that data in `fromNetwork`. Server-side
 * clicks, button presses, custom packets and closing are run against the legacy container and
 * legacy player. Each run first copies the modern player's position, inventory and carried stack
 * across, then copies the results back. Before every broadcast, `refresh` copies the legacy slot
 * contents into the local `SimpleContainer`, so the base menu syncs what the legacy container
 * holds.
 */
package github.com.gengyoubo.mfcl.content;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDeviceContainers;
import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

public final class LegacyDeviceMenu extends AbstractContainerMenu {
    private final ModernContentBridge content;
    private final Inventory inventory;
    private final LegacyDeviceContainers.Open original;
    private final LegacyDeviceContainers.Descriptor descriptor;
    private final SimpleContainer contents;
    /**
     * Set when a click, button or packet fails. It stops `m_6877_` from replaying close logic on a
     * legacy container whose state may be partial.
     */
    private boolean failed;

    /**
     * Null on the client instance, because `fromNetwork` passes no legacy request.
     */
    public Object originalPlayer() { return original == null ? null : original.player(); }
    public LegacyDeviceContainers.Descriptor descriptor() { return descriptor; }

    /**
     * The buffer writer must produce exactly the sequence `fromNetwork` reads: mod id, gui id,
     * block position, inventory flag, slot count, then one pair of ints per slot.
     */
    public static void open(ServerPlayer player, ModernContentBridge content, LegacyDeviceContainers.Open request) {
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inv, ignored) ->
                new LegacyDeviceMenu(id, inv, content, request), Component.m_237119_()), buffer -> {
            var descriptor = request.descriptor();
            // The 128 limit matches the limit used when reading the mod id back.
            buffer.m_130072_(descriptor.mod(), 128); buffer.m_130130_(descriptor.id());
            buffer.m_130064_(new BlockPos(descriptor.x(), descriptor.y(), descriptor.z()));
            buffer.writeBoolean(descriptor.inventory());
            try {
                // Client rebuilds the slot layout from the original slot coordinates
                var slots = LegacyDeviceContainers.slots(request.container());
                buffer.m_130130_(slots.size());
                // Each slot's two reflected int fields are written as an x, y pair. The client
                // passes them to `Slot` as its screen position.
                for (var slot : slots) { buffer.writeInt(slot.getClass().getField("field_75223_e").getInt(slot)); buffer.writeInt(slot.getClass().getField("field_75221_f").getInt(slot)); }
            } catch (Exception failure) { throw new IllegalStateException("Cannot describe original slots", failure); }
        });
        LogUtils.getLogger().debug("MFCL opened native device menu {} at {}", player.f_36096_.f_38840_, request.descriptor());
    }

    /**
     * Builds the client-side menu with no legacy request. Every server-only method checks
     * `original == null` and returns early or trivially on this instance.
     */
    public static LegacyDeviceMenu fromNetwork(int id, Inventory inventory, FriendlyByteBuf buffer) {
        LogUtils.getLogger().debug("MFCL received native device menu {}", id);
        try {
            String mod = buffer.m_130136_(128); int gui = buffer.m_130242_(); var pos = buffer.m_130135_(); boolean chest = buffer.readBoolean();
            // Rejects negative or oversized counts before the loop allocates one entry per slot.
            // This bounds what a malformed buffer can request.
            int count = buffer.m_130242_(); if (count < 0 || count > 512) throw new IllegalArgumentException("Invalid legacy menu size " + count);
            var positions = new ArrayList<int[]>();
            for (int i = 0; i < count; i++) positions.add(new int[] { buffer.readInt(), buffer.readInt() });
            return new LegacyDeviceMenu(id, inventory, ModernContentBridge.active(), null,
                    new LegacyDeviceContainers.Descriptor(mod, gui, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), chest), positions);
        } catch (RuntimeException failure) { LogUtils.getLogger().error("Cannot decode original device menu", failure); throw failure; }
    }

    /**
     * Server constructor. The slot layout comes from the same reflected coordinates that `open`
     * sends. This keeps the server and client slot indexes aligned.
     */
    private LegacyDeviceMenu(int id, Inventory inventory, ModernContentBridge content, LegacyDeviceContainers.Open request) {
        this(id, inventory, content, request, request.descriptor(), positions(request));
        try {
            // Stores the request's container into the legacy player's `field_71070_bA`. This
            // happens before `refresh`, so the legacy side is bound before its slots are first
            // read.
            content.services().loader().loadClass("net.minecraft.entity.player.EntityPlayer").getField("field_71070_bA")
                    .set(request.player(), request.container());
            // Fills `contents` at once so the first broadcast already carries the legacy stacks.
            refresh();
        } catch (Exception failure) { throw new IllegalStateException("Cannot open original container", failure); }
    }

    /**
     * Produces the same x, y pairs that `open` writes to the buffer. Reflection failures are
     * wrapped unchecked so they can surface inside a constructor call.
     */
    private static List<int[]> positions(LegacyDeviceContainers.Open request) {
        try {
            var positions = new ArrayList<int[]>();
            for (var slot : LegacyDeviceContainers.slots(request.container()))
                positions.add(new int[] { slot.getClass().getField("field_75223_e").getInt(slot),
                        slot.getClass().getField("field_75221_f").getInt(slot) });
            return positions;
        } catch (Exception failure) { throw new IllegalStateException(failure); }
    }

    /**
     * Shared constructor. It adds exactly one `Slot` per position, indexed 0..n-1 over `contents`.
     * No player-inventory slots are added here.
     */
    private LegacyDeviceMenu(int id, Inventory inventory, ModernContentBridge content, LegacyDeviceContainers.Open original,
                             LegacyDeviceContainers.Descriptor descriptor, List<int[]> positions) {
        super(content.deviceMenuType(), id);
        this.content = content;
        this.inventory = inventory;
        this.original = original;
        this.descriptor = descriptor;
        this.contents = new SimpleContainer(positions.size());
        for (int index = 0; index < positions.size(); index++) {
            var position = positions.get(index);
            m_38897_(new Slot(contents, index, position[0], position[1]));
        }
    }

    /**
     * A null legacy stack maps to the empty stack. Any other stack is snapshotted and converted
     * through `gameplayStack`.
     */
    private ItemStack modern(Object stack) throws Exception {
        return stack == null ? ItemStack.f_41583_ : content.gameplayStack(content.services().items().snapshot(stack));
    }

    /**
     * The inverse of `modern`: an empty stack becomes null on the legacy side.
     */
    private Object old(ItemStack stack) throws Exception {
        return stack.m_41619_() ? null : content.services().items().materialize(content.gameplayStack(stack));
    }

    private Object oldInventory() throws Exception {
        return content.services().loader().loadClass("net.minecraft.entity.player.EntityPlayer")
                .getField("field_71071_by").get(original.player());
    }

    /**
     * Reads every legacy slot's stack via `func_75211_c` and writes the converted stacks into
     * `contents` at the same indexes. Converting all of them before writing any means a conversion
     * failure leaves `contents` untouched.
     */
    private void refresh() throws Exception {
        var next = new ArrayList<ItemStack>();
        for (var slot : LegacyDeviceContainers.slots(original.container()))
            next.add(modern(slot.getClass().getMethod("func_75211_c").invoke(slot)));
        // Throws when the legacy slot count no longer matches `f_38839_`'s size, because
        // index-by-index copying would misplace stacks.
        if (next.size() != f_38839_.size()) throw new IllegalStateException("Original device changed its slot layout");
        for (int index = 0; index < next.size(); index++) contents.m_6836_(index, next.get(index));
    }

    /**
     * Copies the modern player's coordinates onto the legacy player entity. This lets legacy range
     * checks and drop positions use where the player really is.
     */
    private void positionActor(Player player) throws Exception {
        Class<?> entity = content.services().loader().loadClass("net.minecraft.entity.Entity");
        entity.getField("field_70165_t").setDouble(original.player(), player.m_20185_());
        entity.getField("field_70163_u").setDouble(original.player(), player.m_20186_());
        entity.getField("field_70161_v").setDouble(original.player(), player.m_20189_());
    }

    /**
     * Copies the 36 main inventory slots and the selected hotbar index into the legacy player.
     */
    private void importInventory() throws Exception {
        var stacks = new ArrayList<LegacyClientData.Stack>();
        for (int index = 0; index < 36; index++) stacks.add(content.gameplayStack(inventory.m_8020_(index)));
        content.services().playerInventory().write(original.player(), stacks);
        content.services().playerInventory().select(original.player(), inventory.f_35977_);
    }

    /**
     * Runs a legacy action with item drops captured and turned into modern item entities for this
     * menu's player.
     */
    private <T> T originalAction(Callable<T> action) throws Exception {
        return LegacyItemDrops.capture(content, inventory.f_35978_, action);
    }

    /**
     * On the server, steps the legacy container's `func_75142_b` inside the legacy item context,
     * then reloads `contents`. Only after that does it call the base broadcast, so changes made by
     * the legacy tick are what get synced.
     */
    @Override public void m_38946_() {
        if (original != null) {
            try {
                positionActor(inventory.f_35978_);
                importInventory();
                content.services().items().inLegacy(() -> {
                    original.container().getClass().getMethod("func_75142_b").invoke(original.container());
                    refresh();
                    return null;
                });
            }
            catch (Exception failure) { throw new IllegalStateException("Cannot synchronize original container", failure); }
        }
        // Reached on both sides. The client instance skips the legacy step entirely.
        super.m_38946_();
    }

    /**
     * The client instance always reports valid. On the server, a player in another level or beyond
     * 64 (as returned by `m_20275_`) from the block centre fails. Otherwise the legacy container's
     * own `func_75145_c` decides. Any exception counts as invalid.
     */
    @Override public boolean m_6875_(Player player) {
        if (original == null) return true; if (player.m_9236_() != inventory.f_35978_.m_9236_()) return false;
        if (player.m_20275_(descriptor.x() + .5, descriptor.y() + .5, descriptor.z() + .5) > 64) return false;
        try {
            positionActor(player);
            return content.services().items().inLegacy(() -> (Boolean) original.container().getClass()
                    .getMethod("func_75145_c", content.services().loader().loadClass("net.minecraft.entity.player.EntityPlayer"))
                    .invoke(original.container(), original.player()));
        } catch (Exception failure) { LogUtils.getLogger().error("MFCL original container validity check failed", failure); return false; }
    }

    /**
     * Returns the empty stack for every index, so the base shift-click path moves nothing.
     * QUICK_MOVE clicks reach the legacy container as mode 1 through `m_150399_` instead.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    /**
     * Ignores clicks on the client instance, from non-server players, or when `m_6875_` rejects
     * the player. The click type is then translated, so for example SWAP becomes mode 2.
     */
    @Override public void m_150399_(int slot, int button, ClickType type, Player player) {
        if (original == null || !(player instanceof ServerPlayer server) || !m_6875_(player)) return;
        // Legacy click mode ids
        int mode = switch (type) {
            case PICKUP -> 0; case QUICK_MOVE -> 1; case SWAP -> 2; case CLONE -> 3;
            case THROW -> 4; case QUICK_CRAFT -> 5; case PICKUP_ALL -> 6;
        };
        try {
            var services = content.services();
            var loader = services.loader();
            Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
            Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
            var before = new ArrayList<LegacyClientData.Stack>();
            // Copies 40 inventory entries, more than the 36 that `importInventory` writes, so the
            // whole player inventory reaches the legacy player. The carried stack is then set from
            // `m_142621_`.
            for (int index = 0; index < 40; index++) before.add(content.gameplayStack(inventory.m_8020_(index)));
            services.playerInventory().write(original.player(), before);
            services.playerInventory().select(original.player(), inventory.f_35977_);
            oldInventory().getClass().getMethod("func_70437_b", stackType).invoke(oldInventory(), old(m_142621_()));
            // The legacy click runs in a logic transaction at the device position, with drops
            // captured. The new inventory, carried stack and slot contents are all read inside the
            // same transaction, before it commits.
            var result = content.logicTransaction(server.m_284548_(), new BlockPos(descriptor.x(), descriptor.y(), descriptor.z()), () -> originalAction(() -> {
                original.container().getClass().getMethod("func_75144_a", int.class, int.class, int.class, playerType)
                        .invoke(original.container(), slot, button, mode, original.player());
                var next = services.playerInventory().read(original.player()).stream().map(content::gameplayStack).toList();
                var carried = modern(oldInventory().getClass().getMethod("func_70445_o").invoke(oldInventory()));
                refresh();
                return new ClickResult(next, carried);
            }), true);
            // Writes every returned inventory entry back to the modern inventory by index. It then
            // marks the inventory changed, sets the carried stack and broadcasts.
            for (int index = 0; index < result.inventory().size(); index++) inventory.m_6836_(index, result.inventory().get(index));
            inventory.m_6596_();
            m_142503_(result.carried());
            m_38946_();
        }
        catch (Exception failure) { failed = true; LogUtils.getLogger().error("MFCL original container click failed", failure); server.m_6915_(); }
    }

    private record ClickResult(List<ItemStack> inventory, ItemStack carried) {}

    /**
     * Button presses follow the same acceptance rules as clicks. Legacy player data is loaded from
     * and saved to the server player's persistent data under `mfcl_legacy_entity`, so it survives
     * across calls.
     */
    @Override public boolean m_6366_(Player player, int id) {
        if (original == null || !(player instanceof ServerPlayer server) || !m_6875_(player)) return false;
        var services = content.services();
        try {
            var result = services.items().inLegacy(() -> {
                Object world = services.worlds().bound(server.m_284548_());
                // The player state scope and packet capture are closed even when the action
                // throws. Messages captured for this player's id are collected for sending after
                // the legacy work finishes.
                try (var state = services.playerState().enter(world); var outgoing = LegacyPackets.capture(server.m_20148_())) {
                    // An empty array means nothing was saved yet, so the legacy player keeps its
                    // current data.
                    byte[] persisted = server.getPersistentData().m_128463_("mfcl_legacy_entity");
                    if (persisted.length != 0) services.playerData().write(original.player(), persisted);
                    services.playerState().initialize(original.player());
                    // Snapshot taken after initialisation. If the button action throws, the legacy
                    // player's data is rolled back to it before the exception propagates.
                    byte[] prior = services.playerData().read(original.player());
                    try {
                        boolean handled = content.logicTransaction(server.m_284548_(), new BlockPos(descriptor.x(), descriptor.y(), descriptor.z()),
                                () -> originalAction(() -> (Boolean) original.container().getClass()
                                        .getMethod("func_75140_a", services.loader().loadClass("net.minecraft.entity.player.EntityPlayer"), int.class)
                                        .invoke(original.container(), original.player(), id)), true);
                        // Reads the player data after the action, so the saved bytes include
                        // whatever the button changed.
                        return new ButtonResult(handled, services.playerData().read(original.player()), outgoing.messages());
                    } catch (Exception failure) { services.playerData().write(original.player(), prior); throw failure; }
                }
            });
            // Persistence and message sending happen only after the legacy work has completed
            // without an exception.
            server.getPersistentData().m_128382_("mfcl_legacy_entity", result.data());
            result.messages().forEach(message -> ScanSyncChannel.sendToPlayer(server, message));
            var stacks = services.playerInventory().read(original.player());
            // Copies at most 36 legacy inventory entries back. A null legacy entry becomes the
            // empty stack.
            for (int index = 0; index < stacks.size() && index < 36; index++)
                inventory.m_6836_(index, stacks.get(index) == null ? ItemStack.f_41583_ : content.gameplayStack(stacks.get(index)));
            inventory.m_6596_();
            m_38946_();
            return result.handled();
        }
        catch (Exception failure) { failed = true; LogUtils.getLogger().error("MFCL original menu button failed", failure); server.m_6915_(); return false; }
    }

    private record ButtonResult(boolean handled, byte[] data, List<LegacyPackets.Message> messages) {}

    /**
     * Handles a custom packet for this menu. It uses the same load, rollback and save cycle as a
     * button press. The packet is accepted only from the player who owns this menu.
     */
    public void receivePacket(ServerPlayer player, LegacyPackets.Message packet) {
        if (original == null || player != inventory.f_35978_ || !m_6875_(player)) return;
        var services = content.services();
        try {
            var result = services.items().inLegacy(() -> {
                Object world = services.worlds().bound(player.m_284548_());
                try (var state = services.playerState().enter(world); var outgoing = LegacyPackets.capture(player.m_20148_())) {
                    byte[] persisted = player.getPersistentData().m_128463_("mfcl_legacy_entity");
                    if (persisted.length != 0) services.playerData().write(original.player(), persisted);
                    services.playerState().initialize(original.player());
                    byte[] prior = services.playerData().read(original.player());
                    try {
                        // The legacy packet handler runs in a transaction with captured drops. It
                        // returns the legacy player's data afterwards so the caller can persist
                        // it.
                        byte[] data = content.logicTransaction(player.m_284548_(), new BlockPos(descriptor.x(), descriptor.y(), descriptor.z()),
                                () -> originalAction(() -> { LegacyPackets.receiveServer(services, packet, original.player(), descriptor);
                                    return services.playerData().read(original.player()); }), true);
                        return new PacketResult(data, outgoing.messages());
                    } catch (Exception failure) { services.playerData().write(original.player(), prior); throw failure; }
                }
            });
            // Saved only after the handler succeeds. A failure rolls the legacy data back and
            // instead closes via `m_6915_` in the catch.
            player.getPersistentData().m_128382_("mfcl_legacy_entity", result.data());
            result.messages().forEach(message -> ScanSyncChannel.sendToPlayer(player, message));
            m_38946_();
        }
        catch (Exception failure) { failed = true; LogUtils.getLogger().error("MFCL original device packet failed", failure); player.m_6915_(); }
    }

    private record PacketResult(byte[] data, List<LegacyPackets.Message> messages) {}

    /**
     * On close, the modern inventory is copied in and the legacy carried stack is cleared. The
     * legacy container's `func_75134_a` then runs, and the resulting legacy inventory is copied
     * back.
     */
    @Override public void m_6877_(Player player) {
        // Skipped after an earlier failure, so close logic is not replayed on inconsistent legacy
        // state.
        if (original != null && !failed) {
            try {
                importInventory();
                var returned = content.logicTransaction(player.m_9236_(), new BlockPos(descriptor.x(), descriptor.y(), descriptor.z()), () -> originalAction(() -> {
                    // The carried stack is set to null before `func_75134_a`. The legacy close
                    // therefore works with no carried stack.
                    oldInventory().getClass().getMethod("func_70437_b",
                            content.services().loader().loadClass("net.minecraft.item.ItemStack")).invoke(oldInventory(), new Object[] { null });
                    original.container().getClass().getMethod("func_75134_a",
                            content.services().loader().loadClass("net.minecraft.entity.player.EntityPlayer"))
                            .invoke(original.container(), original.player());
                    return content.services().playerInventory().read(original.player()).stream()
                            .map(content::gameplayStack).toList();
                }), true);
                // Close errors are only logged, so the base close still runs afterwards.
                for (int index = 0; index < returned.size(); index++) inventory.m_6836_(index, returned.get(index));
            }
            catch (Exception failure) { LogUtils.getLogger().error("MFCL original container close failed", failure); }
        }
        super.m_6877_(player);
    }
}
