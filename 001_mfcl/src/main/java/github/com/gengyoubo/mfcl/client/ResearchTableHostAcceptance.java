/*
 * Drives a Thaumcraft research table through its original GUI, step by step, and records each
 * stage that passes as a true flag in the shared proof map. The caller must call tick once per
 * client frame; it returns true only after the last stage. Each stage either runs work on the
 * integrated server through server(), or sends clicks and drags to the open LegacyDeviceScreen. A
 * stage then waits a set number of frames before the next one checks the result on the client or
 * the server. The hex cell chosen in seed (hexKey, q, r) is shared by the drawing, erasing and
 * checking steps that follow.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDeviceInput;
import github.com.gengyoubo.mfcl.bridge.LegacyGuiGraphics;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.content.LegacyDeviceMenu;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.content.ScanSyncChannel;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds mutable state, so one instance runs one pass through the sequence.
 */
final class ResearchTableHostAcceptance {
    private final ModernContentBridge content;
    private final Map<String, Object> proof;
    /**
     * Current stage, 0 to 11. Each tick runs at most one stage's branch.
     */
    private int phase;
    /**
     * Frames counted in the current stage. Stages wait until this passes 8, 12 or 20 before
     * acting.
     */
    private int frames;
    /**
     * Last server task. Stages that test isDone() wait on it, and join() rethrows its failure.
     */
    private CompletableFuture<?> pending;
    /**
     * Hex coordinates of the editable cell found in seed. point() turns q and r into screen
     * pixels.
     */
    private int q;
    private int r;
    /**
     * Key of the first type-0 entry in the note's hexEntries. verifyCell looks this key up to read
     * the cell's type.
     */
    private String hexKey;

    ResearchTableHostAcceptance(ModernContentBridge content, Map<String, Object> proof) {
        this.content = content;
        this.proof = proof;
    }

    /**
     * Advances the sequence by one frame and returns true once every proof flag is set. Any failed
     * check throws, which ends the run.
     */
    boolean tick(Minecraft mc) throws Exception {
        // Rethrows a failed server task right away, even in a stage that is not waiting on it, so
        // a failure cannot pass unnoticed.
        if (pending != null && pending.isCompletedExceptionally()) pending.join();
        if (phase == 0) {
            // Stage 0 queues the server seed and moves on at once. Stage 1 then waits for the task
            // to finish and for 12 more frames, so the seeded slots can reach the client.
            pending = server(mc, () -> {
                seed(mc);
                return true;
            });
            phase = 1;
            frames = 0;
        } else if (phase == 1 && pending.isDone()) {
            // The frame counter only advances after pending is done. The delay therefore starts
            // when the server task completes, not when it was queued.
            if (++frames <= 12) return false;
            pending.join();
            // Clicks menu slots in two pairs, 29 then 0, then 30 then 1. The check in stage 2
            // expects the carried stack and slot 1 to match this order.
            click(mc, 29);
            click(mc, 0);
            click(mc, 30);
            click(mc, 1);
            phase = 2;
            frames = 0;
        } else if (phase == 2) {
            if (++frames <= 12) return false;
            // Fails unless the carried stack passes the m_41619_ test and slot 1's stack does not.
            if (!mc.f_91074_.f_36096_.m_142621_().m_41619_() || mc.f_91074_.f_36096_.m_38853_(1).m_7993_().m_41619_()) {
                throw new IllegalStateException("Native research note insertion failed");
            }
            proof.put("researchNoteNativeSlotInsertion", true);
            // Simulates dropping the aer aspect on the chosen hex through the original GUI's own
            // drag-release code.
            drawRelease(mc);
            phase = 3;
            frames = 0;
        } else if (phase == 3) {
            if (++frames <= 12) return false;
            // The client is checked first, then the server. Placing costs one point from the pool
            // of 20 that seed set, so 19 remains, and the inkwell metadata becomes 1.
            verifyClientCell(mc, 2);
            pending = server(mc, () -> {
                // Runs on the server thread, because the counts live in server-side player
                // knowledge and menu slots.
                verifyServerCell(mc, 2, 19, 1);
                return true;
            });
            phase = 4;
            frames = 0;
        } else if (phase == 4 && pending.isDone()) {
            if (++frames <= 8) return false;
            pending.join();
            // Erasing follows only after the server has confirmed the placed cell, so the two
            // changes are checked one at a time.
            erase(mc);
            phase = 5;
            frames = 0;
        } else if (phase == 5) {
            if (++frames <= 12) return false;
            verifyClientCell(mc, 0);
            pending = server(mc, () -> {
                // After erasing, the cell is back to type 0. The pool stays at 19 and ink metadata
                // rises to 2, so erasing refunds no aspect but still uses ink.
                verifyServerCell(mc, 0, 19, 2);
                return true;
            });
            phase = 6;
            frames = 0;
        } else if (phase == 6 && pending.isDone()) {
            // No frame delay here: the server check has already finished, so the note can be
            // clicked back out at once.
            pending.join();
            click(mc, 1);
            click(mc, 30);
            phase = 7;
            frames = 0;
        } else if (phase == 7) {
            if (++frames <= 12) return false;
            // Fails unless slot 1 passes the m_41619_ test and slot 30 and the carried stack do
            // not, following the slot-30-to-slot-1 swap done in stage 6.
            if (!mc.f_91074_.f_36096_.m_38853_(1).m_7993_().m_41619_()
                    || mc.f_91074_.f_36096_.m_38853_(30).m_7993_().m_41619_()
                    || !mc.f_91074_.f_36096_.m_142621_().m_41619_()) {
                throw new IllegalStateException("Edited research note could not be returned to inventory");
            }
            proof.put("researchNoteOriginalGuiPlaceEraseAndSynchronization", true);
            // Replaces slot contents on the server with a completed note and materials for the
            // duplicate test.
            pending = server(mc, () -> {
                seedDuplicate(mc);
                return true;
            });
            phase = 8;
            frames = 0;
        } else if (phase == 8 && pending.isDone()) {
            if (++frames <= 12) return false;
            pending.join();
            click(mc, 30);
            click(mc, 1);
            phase = 9;
            frames = 0;
        } else if (phase == 9) {
            if (++frames <= 12) return false;
            // Requires the m_41619_ test on the carried stack and a count of exactly 1 in slot 1
            // before duplicating.
            if (!mc.f_91074_.f_36096_.m_142621_().m_41619_()
                    || mc.f_91074_.f_36096_.m_38853_(1).m_7993_().m_41613_() != 1) {
                throw new IllegalStateException("Complete research note was not placed for duplication");
            }
            // Sends the duplicate action through the legacy controller rather than by clicking a
            // slot.
            triggerDuplicate(mc);
            phase = 10;
            frames = 0;
        } else if (phase == 10) {
            // Waits 20 frames instead of 12 before the server check, giving the duplicate action's
            // round trip more time.
            if (++frames <= 20) return false;
            pending = server(mc, () -> {
                verifyDuplicate(mc);
                return true;
            });
            phase = 11;
            frames = 0;
        } else if (phase == 11 && pending.isDone()) {
            pending.join();
            proof.put("researchNoteDuplicationButton", true);
            // The only return of true. Later calls stay in stage 11 and keep returning true once
            // pending is done.
            return true;
        }
        return false;
    }

    private ClassLoader loader() {
        return content.services().loader();
    }

    /**
     * Resolves the "aer" aspect with the static getAspect lookup. The same aspect is dragged,
     * seeded and counted.
     */
    private Object aspect() throws Exception {
        Class<?> type = loader().loadClass("thaumcraft.api.aspects.Aspect");
        return type.getMethod("getAspect", String.class).invoke(null, "aer");
    }

    /**
     * Reads the static proxy from the Thaumcraft class, then its playerKnowledge field. Each call
     * looks it up again instead of caching it.
     */
    private Object knowledge() throws Exception {
        return loader().loadClass("thaumcraft.common.CommonProxy")
                .getField("playerKnowledge").get(loader().loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null));
    }

    /**
     * Calls the static ResearchManager.getData on a legacy ItemStack and returns its note data,
     * whose hexEntries, hexes, complete and copies fields are read by reflection.
     */
    private Object data(Object note) throws Exception {
        Class<?> manager = loader().loadClass("thaumcraft.common.lib.research.ResearchManager");
        Class<?> item = loader().loadClass("net.minecraft.item.ItemStack");
        return manager.getMethod("getData", item).invoke(null, note);
    }

    /**
     * Runs on the server. It builds a NITOR note, picks its first editable hex, fills inventory
     * slots 0 and 1, sets the aer pool to 20, then syncs the device and menu to the client.
     */
    private void seed(Minecraft mc) throws Exception {
        var services = content.services();
        var player = mc.m_91092_().m_6846_().m_11314_().get(0);
        Object world = services.worlds().bound(player.m_284548_());
        services.items().inLegacy(() -> {
            try (var scope = services.playerState().enter(world)) {
                Class<?> managerClass = loader().loadClass("thaumcraft.common.lib.research.ResearchManager");
                Class<?> itemClass = loader().loadClass("net.minecraft.item.ItemStack");
                Object note = managerClass.getMethod("createNote", itemClass, String.class,
                        loader().loadClass("net.minecraft.world.World")).invoke(null,
                        services.items().materialize(new LegacyClientData.Stack("Thaumcraft:ItemResearchNotes", 0, 1, "", "")),
                        "NITOR", world);
                Object data = data(note);
                @SuppressWarnings("unchecked")
                Map<Object, ?> entries = (Map<Object, ?>) data.getClass().getField("hexEntries").get(data);
                // Reset before searching, so an earlier run's key cannot survive when no entry of
                // type 0 exists.
                hexKey = null;
                for (var entry : entries.entrySet()) {
                    if (entry.getValue().getClass().getField("type").getInt(entry.getValue()) == 0) {
                        hexKey = (String) entry.getKey();
                        break;
                    }
                }
                // Without a type-0 cell there is nowhere to draw, so seeding fails here instead of
                // later in point().
                if (hexKey == null) throw new IllegalStateException("Generated note has no editable hex");
                @SuppressWarnings("unchecked")
                Map<Object, ?> hexes = (Map<Object, ?>) data.getClass().getField("hexes").get(data);
                Object hex = hexes.get(hexKey);
                q = hex.getClass().getField("q").getInt(hex);
                r = hex.getClass().getField("r").getInt(hex);
                // Slot 0 gets the inkwell and slot 1 gets the note, converted from its legacy
                // snapshot to a modern stack.
                player.m_150109_().m_6836_(0, content.stack("Thaumcraft:ItemInkwell", 0, 1, ""));
                player.m_150109_().m_6836_(1, content.gameplayStack(services.items().snapshot(note)));
                // Sets the player's aer pool to 20, keyed by the player's name string.
                // verifyServerCell counts down from that value.
                knowledge().getClass().getMethod("setAspectPool", String.class,
                        loader().loadClass("thaumcraft.api.aspects.Aspect"), short.class)
                        .invoke(knowledge(), player.m_7755_().getString(), aspect(), (short) 20);
                // Copies the legacy actor's player data into the modern player's persistent data
                // under mfcl_legacy_entity, so the changed knowledge is kept on the modern side.
                Object actor = ((LegacyDeviceMenu) player.f_36096_).originalPlayer();
                player.getPersistentData().m_128382_("mfcl_legacy_entity", services.playerData().read(actor));
                return null;
            }
        });
        // Builds the device sync messages for this player's position and sends each to that player
        // through ScanSyncChannel.
        content.itemUse().sync(world, new LegacyTiles.Placer(player.m_20148_(), player.m_7755_().getString(),
                player.m_20185_(), player.m_20186_(), player.m_20189_(), 0F, 0F))
            .forEach(message -> ScanSyncChannel.sendToPlayer(player, message));
        // Called on the menu after the inventory writes, so the new slot contents follow the sync
        // messages.
        player.f_36096_.m_38946_();
    }

    /**
     * Clicks a menu slot by screen coordinates. It calls m_6375_ and then m_6348_ with button 0,
     * so the click goes through the screen's normal input path.
     */
    private void click(Minecraft mc, int id) {
        LegacyDeviceScreen screen = (LegacyDeviceScreen) mc.f_91080_;
        Slot slot = ((LegacyDeviceMenu) screen.m_6262_()).m_38853_(id);
        // Slot positions are relative to the GUI, so the GUI offset is added, plus 8 pixels into
        // the slot.
        int x = screen.getGuiLeft() + slot.f_40220_ + 8;
        int y = screen.getGuiTop() + slot.f_40221_ + 8;
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
    }

    /**
     * Maps the cell (q, r) to screen pixels with the original Hex.toPixel at size 9, centred at
     * 169 and 83 from the GUI corner. For example, a pixel of (4.6, -7.8) rounds to guiLeft+174,
     * guiTop+75.
     */
    private int[] point(Minecraft mc) throws Exception {
        Class<?> hexClass = loader().loadClass("thaumcraft.common.lib.utils.HexUtils$Hex");
        Object hex = hexClass.getConstructor(int.class, int.class).newInstance(q, r);
        Object pixel = hexClass.getMethod("toPixel", int.class).invoke(hex, 9);
        LegacyDeviceScreen screen = (LegacyDeviceScreen) mc.f_91080_;
        return new int[]{screen.getGuiLeft() + 169 + (int) Math.round(pixel.getClass().getField("x").getDouble(pixel)),
                screen.getGuiTop() + 83 + (int) Math.round(pixel.getClass().getField("y").getDouble(pixel))};
    }

    /**
     * Sets the original GUI's private draggedAspect and isMouseButtonDown fields, then renders one
     * frame at the hex point, so the GUI's own code handles the release.
     */
    private void drawRelease(Minecraft mc) throws Exception {
        LegacyDeviceScreen screen = (LegacyDeviceScreen) mc.f_91080_;
        Object gui = screen.originalGui();
        int[] point = point(mc);
        content.services().items().inLegacy(() -> {
            Field held = gui.getClass().getDeclaredField("draggedAspect");
            held.setAccessible(true);
            held.set(gui, aspect());
            Field button = gui.getClass().getDeclaredField("isMouseButtonDown");
            button.setAccessible(true);
            button.setInt(gui, 1);
            // The graphics frame places the mouse at the hex point. LegacyDeviceInput collects the
            // packets the original GUI sends while the frame is drawn.
            try (var frame = LegacyGuiGraphics.begin(screen.f_96543_, screen.f_96544_, point[0], point[1], Set.of());
                 LegacyDeviceInput input = new LegacyDeviceInput()) {
                gui.getClass().getMethod("func_73863_a", int.class, int.class, float.class)
                        .invoke(gui, point[0], point[1], 0F);
                // Exactly one packet is required. None means the drop missed the cell, and more
                // would mean extra actions were sent.
                if (input.packets().size() != 1) throw new IllegalStateException("Original research drag release did not emit one packet");
                // Forwards the captured packet to the server, tagged with the menu's f_38840_ id.
                input.packets().forEach(packet -> ScanSyncChannel.sendDevicePacket(
                        ((LegacyDeviceMenu) screen.m_6262_()).f_38840_, packet));
            }
            return null;
        });
    }

    /**
     * Sends m_6375_ and m_6348_ with button 1 at the cell's pixel. This uses the same point as the
     * drag, so the same cell is targeted.
     */
    private void erase(Minecraft mc) throws Exception {
        int[] point = point(mc);
        LegacyDeviceScreen screen = (LegacyDeviceScreen) mc.f_91080_;
        screen.m_6375_(point[0], point[1], 1);
        screen.m_6348_(point[0], point[1], 1);
    }

    /**
     * Checks both the note stack in client slot 1 and the original GUI's own note field. This
     * catches a screen that shows stale data even when the slot has been updated.
     */
    private void verifyClientCell(Minecraft mc, int expected) throws Exception {
        LegacyDeviceScreen screen = (LegacyDeviceScreen) mc.f_91080_;
        Object note = content.services().items().materialize(
                content.gameplayStack(((LegacyDeviceMenu) screen.m_6262_()).m_38853_(1).m_7993_()));
        verifyCell(data(note), expected);
        // Reads the note field from the original GUI and passes it straight to verifyCell as the
        // note data.
        verifyCell(screen.originalGui().getClass().getField("note").get(screen.originalGui()), expected);
    }

    /**
     * Fails if the data is null, has no entry for hexKey, or holds a different type.
     */
    private void verifyCell(Object data, int type) throws Exception {
        Object entry = data == null ? null : ((Map<?, ?>) data.getClass().getField("hexEntries").get(data)).get(hexKey);
        if (entry == null || entry.getClass().getField("type").getInt(entry) != type) {
            throw new IllegalStateException("Research cell did not synchronize to type " + type);
        }
    }

    /**
     * Server-side check of the cell type in menu slot 1, the player's aer pool, and the metadata
     * of the stack in slot 0.
     */
    private void verifyServerCell(Minecraft mc, int expected, int expectedPool, int expectedInk) throws Exception {
        var player = mc.m_91092_().m_6846_().m_11314_().get(0);
        var menu = (LegacyDeviceMenu) player.f_36096_;
        var services = content.services();
        services.items().inLegacy(() -> {
            try (var scope = services.playerState().enter(services.worlds().bound(player.m_284548_()))) {
                verifyCell(data(services.items().materialize(content.gameplayStack(menu.m_38853_(1).m_7993_()))), expected);
                int pool = ((Number) knowledge().getClass().getMethod("getAspectPoolFor", String.class,
                        loader().loadClass("thaumcraft.api.aspects.Aspect"))
                        .invoke(knowledge(), player.m_7755_().getString(), aspect())).intValue();
                // Both counts are checked together, and the message shows the actual pool and
                // metadata.
                if (pool != expectedPool
                        || ModernContentBridge.metadata(menu.m_38853_(0).m_7993_()) != expectedInk) {
                    throw new IllegalStateException("Research ink/aspect consumption mismatch: "
                            + pool + "," + ModernContentBridge.metadata(menu.m_38853_(0).m_7993_()));
                }
                return null;
            }
        });
    }

    /**
     * Runs on the server. It writes a completed, updated NITOR note to slot 1, adds two 8-count
     * stacks in slots 2 and 3, and sets each of NITOR's aspects to 100.
     */
    private void seedDuplicate(Minecraft mc) throws Exception {
        var services = content.services();
        var player = mc.m_91092_().m_6846_().m_11314_().get(0);
        Object world = services.worlds().bound(player.m_284548_());
        ClassLoader loader = loader();
        services.items().inLegacy(() -> {
            try (var scope = services.playerState().enter(world)) {
                Class<?> itemClass = loader.loadClass("net.minecraft.item.ItemStack");
                Object note = loader.loadClass("thaumcraft.common.lib.research.ResearchManager")
                        .getMethod("createNote", itemClass, String.class,
                        loader.loadClass("net.minecraft.world.World")).invoke(null,
                        services.items().materialize(new LegacyClientData.Stack("Thaumcraft:ItemResearchNotes", 0, 1, "", "")),
                        "NITOR", world);
                Object data = data(note);
                // Changes to the note data only reach the item after updateData writes them back
                // to the note.
                data.getClass().getField("complete").setBoolean(data, true);
                loader.loadClass("thaumcraft.common.lib.research.ResearchManager")
                        .getMethod("updateData", itemClass,
                        loader.loadClass("thaumcraft.common.lib.research.ResearchNoteData")).invoke(null, note, data);
                // Invokes func_77964_b with 64 on the note. verifyDuplicate later reads metadata
                // 64 from the result.
                note.getClass().getMethod("func_77964_b", int.class).invoke(note, 64);
                player.m_150109_().m_6836_(1, content.gameplayStack(services.items().snapshot(note)));
                player.m_150109_().m_6836_(2, new ItemStack(Items.f_42516_, 8));
                player.m_150109_().m_6836_(3, new ItemStack(Items.f_42532_, 8));
                Object research = loader.loadClass("thaumcraft.api.research.ResearchCategories")
                        .getMethod("getResearch", String.class).invoke(null, "NITOR");
                Object tags = research.getClass().getField("tags").get(research);
                Object[] list = (Object[]) tags.getClass().getMethod("getAspects").invoke(tags);
                // Sets each of NITOR's aspects to 100, not only the first. This covers whatever
                // set the duplicate consumes.
                for (Object one : list) {
                    knowledge().getClass().getMethod("setAspectPool", String.class,
                            loader.loadClass("thaumcraft.api.aspects.Aspect"), short.class)
                            .invoke(knowledge(), player.m_7755_().getString(), one, (short) 100);
                }
                Object actor = ((LegacyDeviceMenu) player.f_36096_).originalPlayer();
                player.getPersistentData().m_128382_("mfcl_legacy_entity", services.playerData().read(actor));
                return null;
            }
        });
        player.f_36096_.m_38946_();
    }

    /**
     * Finds the legacy client through the static func_71410_x, takes its field_71442_b controller,
     * and calls func_78756_a with the menu window id and 5. This runs inside a LegacyDeviceInput
     * scope.
     */
    private void triggerDuplicate(Minecraft mc) throws Exception {
        var services = content.services();
        Object client = loader().loadClass("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
        Object controller = client.getClass().getField("field_71442_b").get(client);
        int window = ((LegacyDeviceMenu) ((LegacyDeviceScreen) mc.f_91080_).m_6262_()).f_38840_;
        services.items().inLegacy(() -> {
            try (LegacyDeviceInput input = new LegacyDeviceInput()) {
                controller.getClass().getMethod("func_78756_a", int.class, int.class)
                        .invoke(controller, window, 5);
                return null;
            }
        });
    }

    /**
     * Server-side check that the duplicate produced a second copy, recorded it, and consumed
     * aspects and materials.
     */
    private void verifyDuplicate(Minecraft mc) throws Exception {
        var player = mc.m_91092_().m_6846_().m_11314_().get(0);
        var menu = (LegacyDeviceMenu) player.f_36096_;
        var services = content.services();
        ClassLoader loader = loader();
        services.items().inLegacy(() -> {
            try (var scope = services.playerState().enter(services.worlds().bound(player.m_284548_()))) {
                // Slot 1 must hold 2 notes that still carry metadata 64, so the copy kept the
                // original's value.
                if (ModernContentBridge.metadata(menu.m_38853_(1).m_7993_()) != 64
                        || menu.m_38853_(1).m_7993_().m_41613_() != 2) {
                    throw new IllegalStateException("Duplicate did not copy the note: " + menu.m_38853_(1).m_7993_());
                }
                Object note = services.items().materialize(content.gameplayStack(menu.m_38853_(1).m_7993_()));
                Object data = data(note);
                // The note data's copies counter must read 1 after one duplication.
                if (data.getClass().getField("copies").getInt(data) != 1) {
                    throw new IllegalStateException("Duplicate copy counter was not persisted");
                }
                Object research = loader.loadClass("thaumcraft.api.research.ResearchCategories")
                        .getMethod("getResearch", String.class).invoke(null, "NITOR");
                Object tags = research.getClass().getField("tags").get(research);
                Object first = ((Object[]) tags.getClass().getMethod("getAspects").invoke(tags))[0];
                int amount = (Integer) tags.getClass().getMethod("getAmount",
                        loader.loadClass("thaumcraft.api.aspects.Aspect")).invoke(tags, first);
                int pool = ((Number) knowledge().getClass().getMethod("getAspectPoolFor", String.class,
                        loader.loadClass("thaumcraft.api.aspects.Aspect"))
                        .invoke(knowledge(), player.m_7755_().getString(), first)).intValue();
                // Only the first aspect is checked. If NITOR lists it with amount 3, the pool must
                // be 100 - 3 = 97.
                if (pool != 100 - amount) {
                    throw new IllegalStateException("Duplicate did not consume original aspects: "
                            + pool + " vs " + (100 - amount));
                }
                // Each of the two 8-count stacks seeded in slots 2 and 3 must total 7 across the
                // inventory. The error message names them paper and dye.
                if (player.m_150109_().m_18947_(Items.f_42516_) != 7
                        || player.m_150109_().m_18947_(Items.f_42532_) != 7) {
                    throw new IllegalStateException("Duplicate did not consume paper/dye");
                }
                return null;
            }
        });
    }

    /**
     * Queues the action through mc.m_91092_().m_18691_. Checked exceptions are wrapped in
     * IllegalStateException, so the returned future completes exceptionally instead of losing the
     * error.
     */
    private <T> CompletableFuture<T> server(Minecraft mc, Callable<T> action) {
        return mc.m_91092_().m_18691_(() -> {
            try {
                return action.call();
            } catch (Exception error) {
                throw new IllegalStateException(error);
            }
        });
    }
}
