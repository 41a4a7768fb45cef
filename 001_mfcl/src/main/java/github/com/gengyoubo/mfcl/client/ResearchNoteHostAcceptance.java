/*
 * Runs a client-driven acceptance check of the legacy research-note item on the integrated server,
 * one step per call to tick. Server steps (seed, verifyRevealed, verifyLearned, verifyRefund) are
 * queued onto the server thread through server(), and each client step calls m_233721_ for one
 * hand between them, so setup and checks alternate with real item use. The chosen research key
 * lives in target and links all steps. Each check writes a result into the shared proof map and
 * throws IllegalStateException on failure.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.content.ScanSyncChannel;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

final class ResearchNoteHostAcceptance {
    private final ModernContentBridge content;
    private final Map<String, Object> proof;
    /**
     * Future of the last queued server step; later phases wait on isDone and then join it, so a
     * server failure is rethrown on the client thread.
     */
    private CompletableFuture<?> pending;
    /**
     * phase counts 0 to 7 through the sequence; frames counts delay ticks inside a phase and is
     * reset whenever phase advances.
     */
    private int phase, frames;
    /**
     * Research key picked by seed and reused by every later check; it is only assigned while still
     * null.
     */
    private String target;
    ResearchNoteHostAcceptance(
        ModernContentBridge content,
        Map<String, Object> proof
    ) {
        this.content = content;
        this.proof = proof;
    }
    /**
     * Returns true once, after the last server check finishes, and false on every earlier call.
     * Because of short-circuiting, frames only increments after pending is done. For example, in
     * phase 1 the thirteenth such tick makes frames 13, which passes the > 12 test if mc.f_91080_
     * is also null.
     */
    boolean tick(Minecraft mc) throws Exception {
        // Rethrows a failed server step at once instead of waiting out the frame delay of the
        // current phase.
        if (pending != null && pending.isCompletedExceptionally())
            pending.join();
        if (phase == 0) {
            pending = server(mc, () -> {
                seed(mc);
                return true;
            });
            phase = 1;
            frames = 0;
        } else if (phase == 1 && pending.isDone() && ++frames > 12
            && mc.f_91080_ == null) {
            pending.join();
            // Client-side use of the main hand on the note seed placed there; verifyRevealed later
            // checks the result.
            mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
            phase = 2;
            frames = 0;
        } else if (phase == 2 && ++frames > 12) {
            pending = server(mc, () -> {
                verifyRevealed(mc);
                return true;
            });
            phase = 3;
            frames = 0;
        } else if (phase == 3 && pending.isDone() && ++frames > 12) {
            pending.join();
            // Second main-hand use, on the note that verifyRevealed rewrote with its complete flag
            // set.
            mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
            phase = 4;
            frames = 0;
        } else if (phase == 4 && ++frames > 12) {
            pending = server(mc, () -> {
                verifyLearned(mc);
                return true;
            });
            phase = 5;
            frames = 0;
        } else if (phase == 5 && pending.isDone() && ++frames > 12) {
            pending.join();
            // Uses the off hand, where verifyLearned placed a second note, while the main hand
            // holds the three-item stack that verifyRefund checks is untouched.
            mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.OFF_HAND);
            phase = 6;
            frames = 0;
        } else if (phase == 6 && ++frames > 12) {
            pending = server(mc, () -> {
                verifyRefund(mc);
                return true;
            });
            // frames is not reset here because phase 7 waits only on the future.
            phase = 7;
        } else if (phase == 7 && pending.isDone()) {
            pending.join();
            return true;
        }
        return false;
    }

    private ServerPlayer player(Minecraft mc) {
        // Takes the first player in the server's list, which assumes the check runs in single
        // player.
        return mc.m_91092_().m_6846_().m_11314_().get(0);
    }

    private LegacyTiles.Placer source(ServerPlayer player) {
        // Describes the player for the legacy bridge by UUID, name string and x, y, z position,
        // with both trailing values fixed at 0.
        return new LegacyTiles.Placer(
            player.m_20148_(),
            player.m_7755_().getString(),
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            0,
            0
        );
    }

    private Class<?> manager() throws Exception {
        // Loads the class by name through the legacy loader on every call, so reflection always
        // targets the loader's copy.
        return content.services().loader().loadClass(
            "thaumcraft.common.lib.research.ResearchManager"
        );
    }

    private Object knowledge() throws Exception {
        ClassLoader loader = content.services().loader();
        // Reads the static proxy field of the Thaumcraft class, then that proxy's playerKnowledge
        // field.
        return loader.loadClass("thaumcraft.common.CommonProxy")
            .getField("playerKnowledge").get(
                loader.loadClass("thaumcraft.common.Thaumcraft")
                    .getField("proxy").get(null));
    }

    private void seed(Minecraft mc) throws Exception {
        ServerPlayer player = player(mc);
        LegacyServices services = content.services();
        // Legacy world bound to the player's level; used both for the player-state scope and for
        // the item-use calls below.
        Object world = services.worlds().bound(player.m_284548_());
        player.m_6915_();
        player.m_143403_(GameType.SURVIVAL);
        player.m_150109_().m_6211_();
        player.m_150109_().f_35977_ = 0;
        services.items().inLegacy(() -> {
            // The scope closes on return or exception, so legacy player state is entered only for
            // the reflective reads and writes inside.
            try (AutoCloseable scope = services.playerState().enter(world)) {
                Map<?, ?> categories = (Map<?, ?>) services.loader().loadClass(
                    "thaumcraft.api.research.ResearchCategories"
                ).getField("researchCategories").get(null);
                // Gets every research key from every category, so the player can be given all
                // research except target.
                ArrayList<String> completed = new ArrayList<>();
                for (Object category : categories.values())
                    for (Object research :
                        ((Map<?, ?>) category.getClass().getField("research")
                            .get(category)).values()) {
                        String key = (String) research.getClass()
                            .getField("key").get(research);
                        completed.add(key);
                        Object tags = research.getClass().getField("tags")
                            .get(research);
                        // First hidden research with aspects and at least one trigger
                        if (target == null
                            && (boolean) research.getClass()
                                .getMethod("isHidden").invoke(research)
                            && tags != null
                            && (int) tags.getClass().getMethod("size")
                                .invoke(tags) > 0
                            && (research.getClass()
                                .getMethod("getItemTriggers").invoke(research) != null
                                || research.getClass()
                                    .getMethod("getEntityTriggers")
                                    .invoke(research) != null
                                || research.getClass()
                                    .getMethod("getAspectTriggers")
                                    .invoke(research) != null))
                            target = key;
                    }
                if (target == null)
                    throw new IllegalStateException(
                        "No original hidden research fixture"
                    );
                // remove(Object) drops the first matching entry, leaving target as the only
                // research not marked complete for this player name.
                completed.remove(target);
                ((Map) knowledge().getClass().getField("researchCompleted")
                    .get(knowledge())).put(
                        player.m_7755_().getString(),
                        completed
                    );
                // Records the player's legacy data under mfcl_legacy_entity; verifyLearned reloads
                // that key to check that learning was persisted.
                Object actor = content.itemUse().clientActor(world, source(player), null);
                player.getPersistentData().m_128382_(
                    "mfcl_legacy_entity",
                    services.playerData().read(actor)
                );
                return null;
            }
        });
        // Sync messages are built after the completed list is written, then sent to the player
        // over ScanSyncChannel.
        content.itemUse().sync(world, source(player)).forEach(
            message -> ScanSyncChannel.sendToPlayer(player, message)
        );
        player.m_21008_(
            InteractionHand.MAIN_HAND,
            content.stack("Thaumcraft:ItemResearchNotes", 24, 1, "")
        );
        player.f_36095_.m_38946_();
    }

    private void verifyRevealed(Minecraft mc) throws Exception {
        ServerPlayer player = player(mc);
        LegacyServices services = content.services();
        services.items().inLegacy(() -> {
            // Converts the current main-hand stack into a legacy stack, so ResearchManager.getData
            // can read its note data.
            Object stack = services.items().materialize(
                content.gameplayStack(player.m_21205_())
            );
            Object data = manager().getMethod(
                "getData",
                services.loader().loadClass("net.minecraft.item.ItemStack")
            ).invoke(null, stack);
            // Passes only if the note now names target, is not yet complete, and its modern
            // metadata is 0.
            if (data == null || !target.equals(data.getClass().getField("key").get(data))
                || (boolean) data.getClass().getMethod("isComplete").invoke(data)
                || ModernContentBridge.metadata(player.m_21205_()) != 0)
                throw new IllegalStateException(
                    "Native use did not reveal original research NBT: "
                        + player.m_21205_()
                );
            proof.put("researchNoteNativeRevealAndNbt", target);
            // Sets complete to true on the legacy tag and calls func_77964_b(64) before converting
            // the stack back, so the next main-hand use acts on a completed note.
            Object tag = stack.getClass().getField("field_77990_d").get(stack);
            tag.getClass().getMethod("func_74757_a", String.class, boolean.class)
                .invoke(tag, "complete", true);
            stack.getClass().getMethod("func_77964_b", int.class).invoke(stack, 64);
            player.m_21008_(
                InteractionHand.MAIN_HAND,
                content.gameplayStack(services.items().snapshot(stack))
            );
            return null;
        });
        player.f_36095_.m_38946_();
    }

    private void verifyLearned(Minecraft mc) throws Exception {
        ServerPlayer player = player(mc);
        LegacyServices services = content.services();
        Object world = services.worlds().bound(player.m_284548_());
        // The note used in phase 3 must have been consumed, i.e. m_41619_ must report true for the
        // main hand.
        if (!player.m_21205_().m_41619_())
            throw new IllegalStateException(
                "Learned note was not consumed by native use"
            );
        services.items().inLegacy(() -> {
            try (AutoCloseable scope = services.playerState().enter(world)) {
                if (!(boolean) manager().getMethod(
                    "isResearchComplete",
                    String.class,
                    String.class
                ).invoke(null, player.m_7755_().getString(), target))
                    throw new IllegalStateException(
                        "Original server research was not learned"
                    );
                // Reloads the data saved under mfcl_legacy_entity; the second isResearchComplete
                // check passes only if that saved value now records target as learned.
                content.itemUse().loadPersisted(
                    world,
                    source(player),
                    player.getPersistentData().m_128463_("mfcl_legacy_entity")
                );
                if (!(boolean) manager().getMethod(
                    "isResearchComplete",
                    String.class,
                    String.class
                ).invoke(null, player.m_7755_().getString(), target))
                    throw new IllegalStateException(
                        "Learned research was not persisted"
                    );
                return null;
            }
        });
        proof.put("researchNoteNativeLearningConsumptionAndPersistence", true);
        // Sets up the refund step: three of Items.f_42415_ in the main hand as a marker, and a
        // note with argument 42 in the off hand.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_, 3));
        player.m_21008_(
            InteractionHand.OFF_HAND,
            content.stack("Thaumcraft:ItemResearchNotes", 42, 1, "")
        );
        player.f_36095_.m_38946_();
    }

    private void verifyRefund(Minecraft mc) throws Exception {
        ServerPlayer player = player(mc);
        // The off-hand note must be gone while the main hand still holds exactly the three marker
        // items, proving the use acted on the off hand only.
        if (!player.m_21206_().m_41619_() || !player.m_21205_().m_150930_(Items.f_42415_)
            || player.m_21205_().m_41613_() != 3)
            throw new IllegalStateException("Offhand note use changed the wrong hand");
        int fragments = 0;
        // Counts fragments both in the inventory and as dropped item entities within 8 blocks,
        // since a refund may leave some on the ground.
        for (ItemStack stack : player.m_150109_().f_35974_)
            if (fragment(stack)) fragments += stack.m_41613_();
        for (ItemEntity entity : player.m_284548_().m_45976_(
            ItemEntity.class,
            player.m_20191_().m_82400_(8)
        )) if (fragment(entity.m_32055_())) fragments += entity.m_32055_().m_41613_();
        // The accepted range is 7 to 9 inclusive; for example, 5 in the inventory plus 3 on the
        // ground gives 8 and passes.
        if (fragments < 7 || fragments > 9)
            throw new IllegalStateException(
                "Original note refund did not produce 7-9 native fragments: "
                    + fragments
            );
        proof.put("researchNoteOffhandRefundAndNativeDrop", fragments);
    }

    private boolean fragment(ItemStack stack) throws Exception {
        // A fragment is a non-empty Thaumcraft:ItemResource stack with metadata 9.
        return !stack.m_41619_()
            && "Thaumcraft:ItemResource".equals(
                content.gameplayStack(stack).key()
            )
            && ModernContentBridge.metadata(stack) == 9;
    }

    private <T> CompletableFuture<T> server(Minecraft mc, Callable<T> action) {
        // Checked exceptions are wrapped in IllegalStateException, so the returned future
        // completes exceptionally and join in tick rethrows the cause.
        return mc.m_91092_().m_18691_(() -> {
            try {
                return action.call();
            } catch (Exception failure) {
                throw new IllegalStateException(failure);
            }
        });
    }
}
