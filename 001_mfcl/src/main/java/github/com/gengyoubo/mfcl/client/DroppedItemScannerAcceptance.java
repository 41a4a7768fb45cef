/*
 * Runs a multi-frame acceptance check of scanning dropped items with the legacy scanner; each call
 * to tick advances at most one phase and returns true only after the last one. A phase either
 * posts work to the integrated server through server() and keeps the future in pending, or waits a
 * set number of frames for that work and entity sync to reach the client before holding or
 * releasing use. Server steps spawn or remove a floating drop and read the aspect pool and scan
 * records inside the legacy runtime, while client steps check the legacy mirror of the drop and
 * the lens drawing. The awarded total carries across phases so later steps, and verifyPersisted,
 * can prove no extra points were granted.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDynamicItems;
import github.com.gengyoubo.mfcl.bridge.LegacyItemUse;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

final class DroppedItemScannerAcceptance {
    private final ModernContentBridge content;
    private final Map<String, Object> proof;
    /**
     * Latest server task; any phase that needs its result joins it, so its failure surfaces as an
     * exception from tick.
     */
    private CompletableFuture<?> pending;
    /**
     * Current step, 0 through 12; only one branch of tick runs per call.
     */
    private int phase;
    /**
     * Frames counted inside the current phase, reset to 0 on most transitions, used as a delay
     * before checks or release.
     */
    private int frames;
    /**
     * Server EARTH pool read before the first drop is spawned, so the first scan must raise it.
     */
    private int before;
    /**
     * Server pool after the sand scan, raised again after the fresh dirt scan; every later check
     * compares against it to catch double awards.
     */
    private int awarded;
    /**
     * Numeric id and UUID of the current drop, both overwritten by spawn; the id is how the client
     * and legacy code refer to it, the UUID guards against a reused id.
     */
    private int dropId;
    /**
     * Id of the dirt drop removed in phase 6, later sent in a forged scan that must be rejected.
     */
    private int replacedId;
    private UUID dropUuid;

    DroppedItemScannerAcceptance(ModernContentBridge content, Map<String, Object> proof) {
        this.content = content;
        this.proof = proof;
    }

    /**
     * Returns false while work remains and true once phase 12 has joined its task; any failed
     * check throws instead.
     */
    boolean tick(Minecraft mc) throws Exception {
        // Rethrows a failed server task right away through join, instead of waiting for the phase
        // that would normally join it.
        if (pending != null && pending.isCompletedExceptionally()) pending.join();
        if (phase == 0) {
            pending = server(mc, () -> {
                before = pool(mc, true);
                spawn(mc, new ItemStack(Items.f_41831_, 3));
                return true;
            });
            phase = 1;
            frames = 0;
        } else if (phase == 1 && pending.isDone() && ++frames > 12 && clientDrop(mc) != null) {
            pending.join();
            // The legacy scanner must see the client drop as legacy sand with metadata 1 and all 3
            // items.
            verifyMirror(mc, "minecraft:sand", 1, 3);
            hold(mc);
            phase = 2;
            frames = 0;
        } else if (phase == 2 && ++frames >= 35) {
            release(mc);
            pending = server(mc, () -> {
                awarded = pool(mc, true);
                // The pool must have risen above before and the sand record must exist on the
                // server.
                if (awarded <= before || !scanned(mc, true, "minecraft:sand", 1))
                    throw new IllegalStateException("Dropped red sand scan did not award/persist its real aspects");
                // The live drop must still match the spawned stack of three, so scanning read it
                // without taking or changing it.
                if (!drop(mc).m_32055_().m_150930_(Items.f_41831_) || drop(mc).m_32055_().m_41613_() != 3)
                    throw new IllegalStateException("Scanning consumed or changed the native drop");
                return true;
            });
            phase = 3;
            frames = 0;
        } else if (phase == 3 && pending.isDone() && ++frames > 12) {
            pending.join();
            // The client copies of the pool and the sand record must now equal the server values.
            if (pool(mc, false) != awarded || !scanned(mc, false, "minecraft:sand", 1))
                throw new IllegalStateException("Dropped item scan did not synchronize to the client");
            // Captures the first-person drawing of the held item and requires a primitive using
            // the terra aspect texture.
            LegacyDynamicItems.Drawing lens = content.services().dynamicItems().capture(content.renderSnapshot(mc.f_91074_.m_21205_()), "EQUIPPED_FIRST_PERSON").orElseThrow();
            if (lens.primitives().stream().noneMatch(primitive -> primitive.texture().contains("textures/aspects/terra.png")))
                throw new IllegalStateException("Live lens lost the dropped item's aspect overlay");
            proof.put("droppedItemNativeScanMetadataRewardAndLens", true);
            hold(mc);
            phase = 4;
            frames = 0;
        } else if (phase == 4 && ++frames >= 35) {
            release(mc);
            pending = server(mc, () -> {
                // A second hold on the same already scanned drop must leave the pool at awarded.
                if (pool(mc, true) != awarded) throw new IllegalStateException("Repeated drop scan awarded points twice");
                remove(mc);
                spawn(mc, new ItemStack(Items.f_42329_, 3));
                return true;
            });
            phase = 5;
            frames = 0;
        } else if (phase == 5 && pending.isDone() && ++frames > 12 && clientDrop(mc) != null) {
            pending.join();
            // The new dirt drop must mirror with metadata 0 and count 3.
            verifyMirror(mc, "minecraft:dirt", 0, 3);
            hold(mc);
            phase = 6;
            frames = 0;
        } else if (phase == 6 && ++frames >= 5) {
            // Swap the target entity while the scanner is still held on it.
            pending = server(mc, () -> {
                // Saved before remove and spawn overwrite dropId with the replacement's id.
                replacedId = dropId;
                remove(mc);
                spawn(mc, new ItemStack(Items.f_42329_, 3));
                return true;
            });
            phase = 7;
            frames = 0;
        } else if (phase == 7 && pending.isDone() && ++frames >= 10) {
            pending.join();
            release(mc);
            pending = server(mc, () -> {
                // The interrupted hold must have recorded nothing for dirt and left the pool
                // unchanged.
                if (scanned(mc, true, "minecraft:dirt", 0) || pool(mc, true) != awarded)
                    throw new IllegalStateException("Replacing the target entity did not cancel scanning");
                ServerPlayer actor = player(mc);
                LegacyServices services = content.services();
                Object world = services.worlds().bound(actor.m_284548_());
                // Sends a scan with type 2, the value verifyMirror expects from a dropped-item
                // scan, aimed at the removed drop's id, as if a client still pointed at it; the
                // server must refuse it and award nothing.
                LegacyItemUse.AppliedScan stale = content.itemUse().applyScan(world, source(actor), new LegacyClientData.Stack("Thaumcraft:ItemThaumometer", 0, 1, "", ""), new LegacyItemUse.Scan((byte)2, 0, 0, replacedId, ""), "@", actor.getPersistentData().m_128463_("mfcl_legacy_entity"));
                if (stale.accepted() || pool(mc, true) != awarded)
                    throw new IllegalStateException("Server accepted a stale entity ID for another drop");
                return true;
            });
            phase = 8;
            frames = 0;
        } else if (phase == 8 && pending.isDone() && ++frames > 12 && clientDrop(mc) != null) {
            pending.join();
            hold(mc);
            phase = 9;
            frames = 0;
        } else if (phase == 9 && ++frames >= 35) {
            release(mc);
            pending = server(mc, () -> {
                // A full hold on the replacement must now record dirt and raise the pool; awarded
                // is then moved up so phase 11 compares against the new total.
                if (!scanned(mc, true, "minecraft:dirt", 0) || pool(mc, true) <= awarded) throw new IllegalStateException("Fresh scan of the replacement drop failed");
                awarded = pool(mc, true);
                remove(mc);
                // Third drop, expected to have no legacy scan mapping, checked in phases 10 and
                // 11.
                spawn(mc, new ItemStack(Items.f_42418_, 3));
                return true;
            });
            phase = 10;
            frames = 0;
        } else if (phase == 10 && pending.isDone() && ++frames > 12 && clientDrop(mc) != null) {
            pending.join();
            // The legacy doScan must return null for this drop, meaning it offers no scan target.
            if (scanClient(mc) != null) throw new IllegalStateException("Unmapped modern drop became a supported legacy scan target");
            hold(mc);
            phase = 11;
            frames = 0;
        } else if (phase == 11 && ++frames >= 35) {
            release(mc);
            pending = server(mc, () -> {
                // No points may be added, and the drop must still hold the same item type with
                // count 3.
                if (pool(mc, true) != awarded || !drop(mc).m_32055_().m_150930_(Items.f_42418_) || drop(mc).m_32055_().m_41613_() != 3)
                    throw new IllegalStateException("Unmapped drop invented rewards or changed its native stack");
                remove(mc);
                return true;
            });
            phase = 12;
        } else if (phase == 12 && pending.isDone()) {
            pending.join();
            proof.put("dropRepeatNoDuplicateReward", true);
            proof.put("dropTargetReplacementAndStaleEntityIdRejected", true);
            proof.put("unmappedDropDoesNotBecomeStone", true);
            return true;
        }
        return false;
    }

    /**
     * Takes the first entry of the server's player list as the actor for all server-side steps.
     */
    private ServerPlayer player(Minecraft mc) {
        return mc.m_91092_().m_6846_().m_11314_().get(0);
    }

    private LegacyTiles.Placer source(ServerPlayer actor) {
        return new LegacyTiles.Placer(actor.m_20148_(), actor.m_7755_().getString(), actor.m_20185_(), actor.m_20186_(), actor.m_20189_(), actor.m_146908_(), actor.m_146909_());
    }

    private ItemEntity drop(Minecraft mc) {
        return (ItemEntity)player(mc).m_284548_().m_8791_(dropUuid);
    }

    /**
     * Returns null until the client has the entity, and also when the id now belongs to a
     * different entity, which the UUID check catches.
     */
    private Entity clientDrop(Minecraft mc) {
        Entity entity = mc.f_91073_.m_6815_(dropId);
        return entity != null && entity.m_20148_().equals(dropUuid) ? entity : null;
    }

    /**
     * Places the stack 1.55 above and 2 blocks along z from the player with zero motion, then
     * records its UUID and id for drop and clientDrop.
     */
    private void spawn(Minecraft mc, ItemStack stack) {
        ServerPlayer actor = player(mc);
        ItemEntity item = new ItemEntity(actor.m_284548_(), actor.m_20185_(), actor.m_20186_() + 1.55, actor.m_20189_() + 2.0, stack);
        item.m_20242_(true);
        item.m_20256_(Vec3.f_82478_);
        item.m_32062_();
        actor.m_284548_().m_7967_(item);
        dropUuid = item.m_20148_();
        dropId = item.m_19879_();
    }

    private void remove(Minecraft mc) {
        ItemEntity target = drop(mc);
        if (target != null) target.m_146870_();
    }

    /**
     * Zeroes four orientation fields of the local player, presses the use key and starts main-hand
     * use, throwing if the player is not using an item afterwards.
     */
    private void hold(Minecraft mc) {
        mc.f_91074_.m_146922_(0);
        mc.f_91074_.m_146926_(0);
        mc.f_91074_.f_19859_ = 0;
        mc.f_91074_.f_19860_ = 0;
        mc.f_91066_.f_92095_.m_7249_(true);
        mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
        if (!mc.f_91074_.m_6117_()) throw new IllegalStateException("Dropped item scanner did not enter held use");
    }

    /**
     * Lets go of the use key and stops the current use, ending a hold begun by hold.
     */
    private void release(Minecraft mc) {
        mc.f_91066_.f_92095_.m_7249_(false);
        mc.f_91072_.m_105277_(mc.f_91074_);
    }

    /**
     * Runs the legacy item's doScan reflectively inside the legacy context, against the client
     * world, a legacy actor built from the local player and the main-hand stack; a null result
     * means no target. getDeclaredMethod only finds doScan when it is declared on the item's own
     * runtime class, and setAccessible lets a non-public method be called.
     */
    private Object scanClient(Minecraft mc) throws Exception {
        LegacyServices services = content.services();
        return services.items().inLegacy(() -> {
            Object world = services.worlds().bound(mc.f_91073_);
            Object oldPlayer = content.itemUse().clientActor(world, new LegacyTiles.Placer(mc.f_91074_.m_20148_(), mc.f_91074_.m_7755_().getString(), mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(), 0, 0), null);
            Object stack = services.items().materialize(content.gameplayStack(mc.f_91074_.m_21205_()));
            Object item = stack.getClass().getMethod("func_77973_b").invoke(stack);
            Method method = item.getClass().getDeclaredMethod("doScan", stack.getClass(), services.loader().loadClass("net.minecraft.world.World"), services.loader().loadClass("net.minecraft.entity.player.EntityPlayer"), int.class);
            method.setAccessible(true);
            return method.invoke(item, stack, world, oldPlayer, 0);
        });
    }

    /**
     * Requires a non-null scan of type 2, then compares the scanned entity's legacy id with dropId
     * and its stack snapshot with the expected key, metadata and count.
     */
    private void verifyMirror(Minecraft mc, String key, int metadata, int count) throws Exception {
        Object scan = scanClient(mc);
        if (scan == null || scan.getClass().getField("type").getByte(scan) != 2)
            throw new IllegalStateException("Original scanner did not recognize the native dropped item");
        Object entity = scan.getClass().getField("entity").get(scan);
        LegacyClientData.Stack stack = content.services().items().snapshot(entity.getClass().getMethod("func_92059_d").invoke(entity));
        if ((Integer)entity.getClass().getMethod("func_145782_y").invoke(entity) != dropId || !stack.key().equals(key) || stack.metadata() != metadata || stack.count() != count)
            throw new IllegalStateException("Dropped item mirror lost its ID or full stack: " + stack);
    }

    /**
     * When a server read is asked for off the server thread, it reposts itself there and blocks on
     * join. In the legacy context, server reads enter the player state bound to the server world
     * for the duration of work, and client reads use a no-op closeable.
     */
    private <T> T knowledge(Minecraft mc, boolean server, Callable<T> work) throws Exception {
        // Server-side knowledge must be read on the server thread.
        if (server && !mc.m_91092_().m_18695_()) return server(mc, () -> knowledge(mc, true, work)).join();
        LegacyServices services = content.services();
        return services.items().inLegacy(() -> {
            try (AutoCloseable ignored = server ? services.playerState().enter(services.worlds().bound(player(mc).m_284548_())) : () -> {}) {
                return work.call();
            }
        });
    }

    /**
     * Reads the static proxy field from the legacy main class and asks it for the player knowledge
     * object on whichever side the current context selects.
     */
    private Object knowledge() throws Exception {
        ClassLoader loader = content.services().loader();
        Object proxy = loader.loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
        return proxy.getClass().getMethod("getPlayerKnowledge").invoke(proxy);
    }

    /**
     * Reads the EARTH aspect pool recorded for the player name "Dev".
     */
    private int pool(Minecraft mc, boolean server) throws Exception {
        return knowledge(mc, server, () -> {
            Class<?> aspect = content.services().loader().loadClass("thaumcraft.api.aspects.Aspect");
            return ((Number)knowledge().getClass().getMethod("getAspectPoolFor", String.class, aspect).invoke(knowledge(), "Dev", aspect.getField("EARTH").get(null))).intValue();
        });
    }

    /**
     * Builds the legacy item hash for key and metadata and checks that the "Dev" scanned list
     * holds "@" followed by it; a missing list yields false.
     */
    private boolean scanned(Minecraft mc, boolean server, String key, int metadata) throws Exception {
        return knowledge(mc, server, () -> {
            ClassLoader loader = content.services().loader();
            Object stack = content.services().items().materialize(new LegacyClientData.Stack(key, metadata, 1, "", ""));
            Object item = stack.getClass().getMethod("func_77973_b").invoke(stack);
            Class<?> scanManager = loader.loadClass("thaumcraft.common.lib.research.ScanManager");
            int hash = (Integer)scanManager.getMethod("generateItemHash", loader.loadClass("net.minecraft.item.Item"), int.class).invoke(null, item, metadata);
            Object profile = knowledge();
            Map<?, ?> scanned = (Map<?, ?>)profile.getClass().getField("objectsScanned").get(profile);
            Object keys = scanned.get("Dev");
            return keys instanceof List<?> list && list.contains("@" + hash);
        });
    }

    /**
     * Throws unless both scan records exist and the pool equals the final awarded value from this
     * run.
     */
    void verifyPersisted(Minecraft mc, boolean server) throws Exception {
        if (!scanned(mc, server, "minecraft:sand", 1) || !scanned(mc, server, "minecraft:dirt", 0) || pool(mc, server) != awarded)
            throw new IllegalStateException("Dropped item rewards/scan records did not survive reload");
    }

    /**
     * Submits work to the server executor; checked exceptions are wrapped in
     * IllegalStateException, so the future completes exceptionally and tick or a join rethrows it.
     */
    private <T> CompletableFuture<T> server(Minecraft mc, Callable<T> work) {
        return mc.m_91092_().m_18691_(() -> {
            try {
                return work.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
