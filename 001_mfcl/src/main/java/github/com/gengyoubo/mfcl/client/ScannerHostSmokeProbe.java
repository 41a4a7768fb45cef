/*
 * Drives a scripted, client-side acceptance run of a legacy held scanner item inside a real game
 * session and writes a pass/fail JSON report. Three Forge listeners share one probe instance: the
 * client tick handler is a state machine keyed by stage, the GUI render handler checks once that
 * NBT on rendered item copies is kept and tints are unchanged, and the sound handler counts sounds
 * that reached an audio channel. Server-side checks run as futures that the tick handler waits on
 * before it advances. Any throwable from a handler, or passing the five-minute deadline, goes to
 * finish, which sets stage 99 so that later events are ignored.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDynamicItems;
import github.com.gengyoubo.mfcl.bridge.UnmappedLegacyBlockException;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.sound.PlaySoundSourceEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/**
 * One instance is built by install and lives for the whole run; its fields are read and written by
 * the listeners it registers, so the stage value is the only thing that orders their work.
 */
final class ScannerHostSmokeProbe {
    private final ModernContentBridge content;
    /**
     * Insertion order is kept so the JSON report lists checks in the order they passed, followed
     * by status and any failure.
     */
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Stages run 0 to 11, then jump to 20 and 21, then go back to 12 through 16; 99 is the
     * terminal value set by finish.
     */
    private int stage;
    /**
     * Tick counter reset at the start of each timed stage, for example a 35-tick held scan or a
     * 5-tick cancelled scan.
     */
    private int frames;
    private int before;
    /**
     * Server pool value after the first scan; later stages require it to stay unchanged, and stage
     * 20 resets it after the dropped-item checks.
     */
    private int awarded;
    private String worldName;
    /**
     * Future of the most recent server-side action; each stage that waits on it calls join so that
     * any failure inside it is rethrown into tick's catch.
     */
    private CompletableFuture<?> pending;
    private boolean renderNbtChecked;
    private DroppedItemScannerAcceptance drops;
    private final ConcurrentMap<String, AtomicInteger> playedSounds = new ConcurrentHashMap<>();
    /**
     * A null oldKey means the state must have no legacy mapping; otherwise the state must flatten
     * to "minecraft:" + oldKey with exactly this metadata.
     */
    private record TargetCase(BlockState state, String oldKey, int metadata) {}
    /**
     * Thirteen cases are checked in order by stages 15 and 16. For example, the third case must
     * map to "minecraft:log" with metadata 9, and the two null-key cases must throw
     * UnmappedLegacyBlockException.
     */
    private final List<TargetCase> targetCases = List.of(
        new TargetCase(Blocks.f_50132_.m_49966_().m_61124_(BlockStateProperties.f_61369_, true), "fence", 0),
        new TargetCase(Blocks.f_49999_.m_49966_().m_61124_(BlockStateProperties.f_61365_, Direction.Axis.X), "log", 4),
        new TargetCase(Blocks.f_50000_.m_49966_().m_61124_(BlockStateProperties.f_61365_, Direction.Axis.Z), "log", 9),
        new TargetCase(Blocks.f_50105_.m_49966_(), "wool", 11),
        new TargetCase(Blocks.f_50371_.m_49966_().m_61124_(BlockStateProperties.f_61368_, true), "stained_glass_pane", 15),
        new TargetCase(Blocks.f_50398_.m_49966_().m_61124_(BlockStateProperties.f_61397_, SlabType.TOP), "wooden_slab", 8),
        new TargetCase(Blocks.f_50157_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.WEST).m_61124_(BlockStateProperties.f_61402_, Half.TOP), "stone_stairs", 5),
        new TargetCase(Blocks.f_50283_.m_49966_().m_61124_(BlockStateProperties.f_61365_, Direction.Axis.Z), "quartz_block", 4),
        new TargetCase(Blocks.f_50440_.m_49966_().m_61124_(BlockStateProperties.f_61451_, true), "grass", 0),
        new TargetCase(Blocks.f_50127_.m_49966_(), "snow", 0),
        new TargetCase(Blocks.f_152550_.m_49966_(), null, 0),
        new TargetCase(Blocks.f_220852_.m_49966_(), null, 0),
        new TargetCase(Blocks.f_50069_.m_49966_(), "stone", 0));
    /**
     * Index into targetCases; it only increases, and stage 16 stops the loop when it reaches
     * targetCases.size().
     */
    private int targetCase;
    /**
     * Every scan target is placed here; hold ray-traces 4.5 blocks from the player placed at stage
     * 1 and needs this block to be hit.
     */
    private final BlockPos target = new BlockPos(0, -58, 3);
    /**
     * Fixed at construction, so the five-minute budget covers world creation, the reload and every
     * target case.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(5);

    private ScannerHostSmokeProbe(ModernContentBridge content) { this.content = content; }

    /**
     * Three listeners are registered on the same probe, so they share stage, proof and the sound
     * counts without any further wiring.
     */
    static void install(ModernContentBridge content) {
        ScannerHostSmokeProbe probe = new ScannerHostSmokeProbe(content);
        MinecraftForge.EVENT_BUS.addListener(probe::tick);
        MinecraftForge.EVENT_BUS.addListener(probe::renderNbt);
        MinecraftForge.EVENT_BUS.addListener(probe::soundStarted);
    }

    /**
     * Sounds without a channel are skipped, so a count means the sound was really assigned for
     * playback; counts are keyed by the sound location string.
     */
    private void soundStarted(PlaySoundSourceEvent event) {
        if (event.getChannel() != null) {
            playedSounds.computeIfAbsent(event.getSound().m_7904_().toString(), key -> new AtomicInteger()).incrementAndGet();
        }
    }

    /**
     * Runs on every GUI post-render until one pass succeeds, and waits until a client level
     * exists; after that renderNbtChecked makes it a no-op.
     */
    private void renderNbt(RenderGuiEvent.Post event) {
        if (renderNbtChecked || stage == 99) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        try {
            // The copy gets a repair cost, a custom name and an extra tag key, the way an anvil
            // preview decorates a stack; the base stack stays untouched for comparison.
            ItemStack base = content.stack("Thaumcraft:ItemChestplateCultistRobe", 0, 1, "");
            ItemStack anvil = base.m_41777_();
            anvil.m_41784_().m_128405_("RepairCost", 7);
            anvil.m_41714_(Component.m_237113_("JEI anvil preview"));
            anvil.m_41784_().m_128359_("host_only_probe", "preserved");
            // A copy of the tag is taken before rendering so the later equals check can detect any
            // write the renderer makes to the stack's NBT.
            CompoundTag prior = anvil.m_41783_().m_6426_();
            // Tint layers 0 and 1 are compared; an added name or repair cost must not change the
            // colour the item colour handler returns.
            for (int tint = 0; tint < 2; tint++) {
                if (mc.getItemColors().m_92676_(anvil, tint) != mc.getItemColors().m_92676_(base, tint)) {
                    throw new IllegalStateException("Anvil preview changed robe tint");
                }
            }
            event.getGuiGraphics().m_280203_(anvil, 2, 2);
            event.getGuiGraphics().m_280262_();
            if (!prior.equals(anvil.m_41783_())) throw new IllegalStateException("Rendering mutated host NBT");
            boolean strict = false;
            // Gameplay snapshotting must reject the decorated stack with
            // UnsupportedOperationException; if it succeeds, the run fails.
            try { content.snapshot(anvil); } catch (UnsupportedOperationException expected) { strict = true; }
            if (!strict) throw new IllegalStateException("Gameplay NBT validation was weakened");

            int variants = 0;
            // Each catalog entry with that key prefix and a non-empty tag is rebuilt with its
            // stored metadata and tag, then decorated and tint-checked like the single stack
            // above.
            for (LegacyClientData.Stack original : content.services().items().catalog()) {
                if (!original.key().startsWith("Thaumcraft:") || original.tag().isEmpty()) continue;
                ItemStack baseVariant = content.stack(original.key(), original.metadata(), 1, original.tag());
                ItemStack preview = baseVariant.m_41777_();
                preview.m_41784_().m_128405_("RepairCost", 3);
                preview.m_41714_(Component.m_237113_("NBT preview"));
                for (int tint = 0; tint < 2; tint++) {
                    if (mc.getItemColors().m_92676_(preview, tint) != mc.getItemColors().m_92676_(baseVariant, tint)) {
                        throw new IllegalStateException("Preview lost original tint: " + original.key() + " " + original.tag());
                    }
                }
                event.getGuiGraphics().m_280203_(preview, 2, 20);
                variants++;
            }
            event.getGuiGraphics().m_280262_();
            // Records how many tagged variants passed; zero is a valid count when the catalog has
            // no matching tagged entries.
            proof.put("originalNbtVariantsRendered", variants);
            proof.put("jeiAnvilPreviewRenderedWithHostNbt", true);
            proof.put("renderPreservedHostNbtAndGameplayValidation", true);
            renderNbtChecked = true;
        } catch (Throwable failure) {
            finish(mc, failure);
        }
    }

    private void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each stage runs at most once per client tick.
        if (event.phase != TickEvent.Phase.END || stage == 99) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            if (System.nanoTime() > deadline) throw new IllegalStateException("Scanner acceptance timed out: " + stage);
            // Starts only once the title screen is showing and the value from m_91265_() is null;
            // it hides the window, sets client options and creates a creative, peaceful world with
            // seed 42 named with the current time so each run gets a new save.
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92075_ = "zh_cn";
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                worldName = "mfcl-scanner-smoke-" + System.currentTimeMillis();
                // Stage is set before the world-creation call so the next tick cannot start a
                // second world while this one loads.
                stage = 1;
                mc.m_231466_().m_233157_(worldName, new LevelSettings("MFCL original scanner", GameType.CREATIVE, false,
                    Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_),
                    new WorldOptions(42L, false, false),
                    access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // On the server: supports the player with a block below, puts the target block in
                // front, aims at yaw and pitch 0 and gives the scanner in slot 0 so the player
                // holds it.
                pending = server(mc, () -> {
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    ServerLevel level = player.m_284548_();
                    level.m_46597_(new BlockPos(0, -60, 0), Blocks.f_50069_.m_49966_());
                    level.m_46597_(target, Blocks.f_50069_.m_49966_());
                    player.m_6021_(0.5, -59.0, 0.5);
                    player.m_146922_(0.0F);
                    player.m_146926_(0.0F);
                    player.m_150109_().m_6836_(0, content.stack("Thaumcraft:ItemThaumometer", 0, 1, ""));
                    player.f_36095_.m_38946_();
                    return true;
                });
                stage = 2;
            } else if (stage == 2 && pending.isDone() && ready(mc, Blocks.f_50069_)) {
                pending.join();
                before = pool(mc, true);
                proof.put("initialTerra", before);
                hold(mc);
                stage = 3;
                frames = 0;
            } else if (stage == 3 && ++frames >= 35) {
                release(mc);
                pending = server(mc, () -> {
                    int amount = pool(mc, true);
                    // A scan counts only if the server pool rose above the stage 2 value and the
                    // stone hash is recorded as scanned.
                    if (amount <= before || !scanned(mc, true, "minecraft:stone")) {
                        throw new IllegalStateException("Original scan did not award terra: " + before + " -> " + amount);
                    }
                    return amount;
                });
                stage = 4;
            } else if (stage == 4 && pending.isDone()) {
                awarded = (Integer) pending.join();
                // Returns without advancing until the client pool matches the server value, so
                // this stage retries each tick until they sync.
                if (pool(mc, false) != awarded) return;
                if (!playedSounds.containsKey("thaumcraft:cameraticks")
                        || !playedSounds.containsKey("minecraft:entity.experience_orb.pickup")) {
                    throw new IllegalStateException("Scan sounds never reached an audio channel: " + playedSounds);
                }
                proof.put("scanTicksPlayedOnAudioChannel", playedSounds.get("thaumcraft:cameraticks").get());
                proof.put("scanRewardSoundPlayed", true);
                // The held scanner's first-person drawing must include the aspect icon texture,
                // which shows the scan result reached the live render.
                LegacyDynamicItems.Drawing drawing = content.services().dynamicItems().capture(content.renderSnapshot(
                    mc.f_91074_.m_21205_()), "EQUIPPED_FIRST_PERSON").orElseThrow();
                if (drawing.primitives().stream().noneMatch(p -> p.texture()
                    .contains("textures/aspects/terra.png"))) {
                    throw new IllegalStateException("Live lens did not show the scanned terra icon");
                }
                proof.put("nativeHeldScanAwarded", true);
                proof.put("serverTerraAfterScan", awarded);
                proof.put("clientTerraAfterScan", pool(mc, false));
                proof.put("liveLensContainsAspect", true);
                Screenshot.m_92295_(mc.f_91069_, "mfcl-scanner-aspects.png", mc.m_91385_(), message -> { });
                hold(mc);
                stage = 5;
                frames = 0;
            } else if (stage == 5 && ++frames >= 35) {
                release(mc);
                pending = server(mc, () -> {
                    if (pool(mc, true) != awarded) throw new IllegalStateException("Repeated scan awarded duplicate points");
                    mc.m_91092_().m_129783_().m_46597_(target, Blocks.f_50493_.m_49966_());
                    return true;
                });
                stage = 6;
            } else if (stage == 6 && pending.isDone() && ready(mc, Blocks.f_50493_)) {
                pending.join();
                hold(mc);
                stage = 7;
                frames = 0;
            } else if (stage == 7 && ++frames >= 5) {
                release(mc);
                stage = 8;
                frames = 0;
            } else if (stage == 8 && ++frames >= 10) {
                pending = server(mc, () -> {
                    if (pool(mc, true) != awarded || scanned(mc, true, "minecraft:dirt")) {
                        throw new IllegalStateException("Cancelled scan completed or changed points");
                    }
                    mc.m_91092_().m_129783_().m_46597_(target, Blocks.f_50440_.m_49966_());
                    return true;
                });
                stage = 9;
            } else if (stage == 9 && pending.isDone() && ready(mc, Blocks.f_50440_)) {
                pending.join();
                hold(mc);
                stage = 10;
                frames = 0;
            } else if (stage == 10 && ++frames >= 35) {
                release(mc);
                // The legacy notification list is read by reflection from the mod's class loader;
                // an empty list means the blocked scan gave no feedback to the player.
                ClassLoader loader = content.services().loader();
                List<?> messages = (List<?>) loader.loadClass("thaumcraft.client.lib.PlayerNotifications")
                    .getField("notificationList").get(null);
                if (messages.isEmpty()) throw new IllegalStateException("Missing original prerequisite feedback");
                pending = server(mc, () -> {
                    if (pool(mc, true) != awarded || scanned(mc, true, "minecraft:grass")) {
                        throw new IllegalStateException("Unknown prerequisite was bypassed");
                    }
                    ServerLevel level = mc.m_91092_().m_129783_();
                    level.m_46597_(target, Blocks.f_50069_.m_49966_());
                    mc.m_91092_().m_195514_(false, true, true);
                    return true;
                });
                stage = 11;
            } else if (stage == 11 && pending.isDone()) {
                pending.join();
                proof.put("repeatScanNoDuplicateReward", true);
                proof.put("cancelledScanRejected", true);
                proof.put("originalPrerequisiteAndFeedback", true);
                // Dropped-item checks get the shared proof map and run through stage 20 until
                // their tick returns true.
                drops = new DroppedItemScannerAcceptance(content, proof);
                stage = 20;
            } else if (stage == 20 && drops.tick(mc)) {
                pending = server(mc, () -> {
                    // Dropped-item scans may change the pool, so awarded is re-read here as the
                    // value the reload checks expect.
                    awarded = pool(mc, true);
                    mc.m_91092_().m_195514_(false, true, true);
                    return true;
                });
                stage = 21;
            } else if (stage == 21 && pending.isDone()) {
                pending.join();
                // Leaves the world and returns to the title screen; stage 12 waits until
                // m_91092_() is null before it reopens the save.
                mc.f_91073_.m_7462_();
                mc.m_91399_();
                mc.m_91152_(new TitleScreen());
                stage = 12;
            } else if (stage == 12 && mc.m_91092_() == null) {
                ClassLoader loader = content.services().loader();
                // In-memory knowledge for the fixed player name is wiped before reopening, so the
                // stage 13 checks can only pass if the values were loaded from the save.
                Object proxy = loader.loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
                Object knowledge = proxy.getClass().getMethod("getPlayerKnowledge").invoke(proxy);
                knowledge.getClass().getMethod("wipePlayerKnowledge", String.class).invoke(knowledge, "Dev");
                mc.m_231466_().m_233133_(mc.f_91080_, worldName);
                stage = 13;
            } else if (stage == 13 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                pending = server(mc, () -> {
                    if (pool(mc, true) != awarded || !scanned(mc, true, "minecraft:stone")) {
                        throw new IllegalStateException("Original research was lost on reload");
                    }
                    drops.verifyPersisted(mc, true);
                    return true;
                });
                stage = 14;
                frames = 0;
            } else if (stage == 14 && pending.isDone() && ++frames > 20) {
                pending.join();
                if (pool(mc, false) != awarded || !scanned(mc, false, "minecraft:stone")) {
                    throw new IllegalStateException("Reloaded scan state did not reach the client");
                }
                drops.verifyPersisted(mc, false);
                proof.put("dropKnowledgeSurvivedReload", true);
                proof.put("knowledgeSurvivedReload", true);
                stage = 15;
            } else if (stage == 15) {
                // Checks the flattening mapping for the current case before placing it; a null key
                // requires the lookup to throw rather than return a substitute legacy block.
                TargetCase check = targetCases.get(targetCase);
                if (check.oldKey() != null) {
                    HostWorldAccess.Block old = content.legacyBlock(check.state());
                    if (!old.legacyKey().equals("minecraft:" + check.oldKey())
                            || old.metadata() != check.metadata()) {
                        throw new IllegalStateException("Wrong block flattening: " + check + " -> " + old);
                    }
                } else {
                    boolean unmapped = false;
                    try { content.legacyBlock(check.state()); } catch (UnmappedLegacyBlockException expected) { unmapped = true; }
                    if (!unmapped) throw new IllegalStateException("New block was aliased to an unrelated old block: "
                        + check.state());
                }
                pending = server(mc, () -> {
                    mc.m_91092_().m_129783_().m_46597_(target, check.state());
                    return true;
                });
                stage = 16;
                frames = 0;
            } else if (stage == 16 && pending.isDone() && ready(mc, targetCases.get(targetCase).state().m_60734_()) && ++frames > 5) {
                pending.join();
                // Renders the held item in first person into an immediate buffer and flushes it,
                // so a crash on this target fails the run.
                MultiBufferSource.BufferSource immediate = mc.m_91269_().m_110104_();
                mc.m_91291_().m_269128_(mc.f_91074_.m_21205_(),
                    ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, 15728880, OverlayTexture.f_118083_,
                    new PoseStack(), immediate, mc.f_91073_, 0);
                immediate.m_109911_();
                // Only mapped targets must produce lens primitives; unmapped targets just have to
                // render without error.
                if (targetCases.get(targetCase).oldKey() != null) {
                    LegacyDynamicItems.Drawing drawing = content.services().dynamicItems().capture(
                        content.renderSnapshot(mc.f_91074_.m_21205_()), "EQUIPPED_FIRST_PERSON").orElseThrow();
                    if (drawing.primitives().isEmpty()) {
                        throw new IllegalStateException("Mapped target lost the lens: " + targetCases.get(targetCase));
                    }
                }
                // Returns to stage 15 for the next case; after the last case the run reports PASS.
                if (++targetCase < targetCases.size()) {
                    stage = 15;
                    return;
                }
                proof.put("blockTargetsRenderedWithoutCrash", targetCases.size());
                proof.put("oldBlockNamesAndMetadataVerified", true);
                proof.put("newBlocksUseIdleLensWithoutInventedAspects", true);
                proof.put("status", "PASS");
                finish(mc, null);
            }
        } catch (Throwable failure) {
            finish(mc, failure);
        }
    }

    /**
     * True only when the client has a player, no open screen, the given block at the target and
     * the scanner item in the main hand.
     */
    private boolean ready(Minecraft mc, Block block) {
        return mc.f_91074_ != null && mc.f_91080_ == null && mc.f_91073_.m_8055_(target).m_60713_(block)
            && mc.f_91074_.m_21205_().m_41720_() == content.items().get("Thaumcraft:ItemThaumometer");
    }

    /**
     * Checked exceptions from the action are wrapped in IllegalStateException, so the returned
     * future completes exceptionally and join rethrows the failure.
     */
    private <T> CompletableFuture<T> server(Minecraft mc, Callable<T> action) {
        return mc.m_91092_().m_18691_(() -> {
            try { return action.call(); } catch (Exception failure) { throw new IllegalStateException(failure); }
        });
    }

    /**
     * Clears rotation and previous-rotation values so the ray-trace is straight ahead, then
     * presses the use key and starts use on the hit block.
     */
    private void hold(Minecraft mc) {
        mc.f_91074_.m_146922_(0.0F);
        mc.f_91074_.m_146926_(0.0F);
        mc.f_91074_.f_19859_ = 0.0F;
        mc.f_91074_.f_19860_ = 0.0F;
        mc.f_91066_.f_92095_.m_7249_(true);
        HitResult hit = mc.f_91074_.m_19907_(4.5, 0.0F, false);
        if (!(hit instanceof BlockHitResult block) || hit.m_6662_() != HitResult.Type.BLOCK) {
            throw new IllegalStateException("Scanner test is not looking at a block");
        }
        // If using the item on the block reports a consumed result, the block took the click and
        // the scanner never started, so the run fails.
        if (mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, block).m_19077_()) {
            throw new IllegalStateException("Block interaction swallowed scanner held use");
        }
        mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
        // After the item-use call the player must report using the item; otherwise the scanner did
        // not start its held scan.
        if (!mc.f_91074_.m_6117_()) throw new IllegalStateException("Scanner did not enter held-use state");
        proof.put("rightClickBlockStartsHeldUse", true);
    }

    /**
     * Releasing the key and calling m_105277_ ends held use; the number of ticks between hold and
     * release decides whether a scan completes or is cancelled.
     */
    private void release(Minecraft mc) {
        mc.f_91066_.f_92095_.m_7249_(false);
        mc.f_91072_.m_105277_(mc.f_91074_);
    }

    /**
     * Server reads called from another thread are re-sent through the server and joined there; the
     * nested call must pass the thread check, or it would re-send again.
     */
    private <T> T knowledge(Minecraft mc, boolean server, Callable<T> action) throws Exception {
        if (server && !mc.m_91092_().m_18695_()) {
            return mc.m_91092_().m_18691_(() -> {
                try { return knowledge(mc, true, action); }
                catch (Exception failure) { throw new IllegalStateException(failure); }
            }).join();
        }
        // Runs the action inside the legacy items context; on the server it also enters player
        // state bound to the server level, and try-with-resources closes that scope afterwards.
        return content.services().items().inLegacy(() -> {
            try (AutoCloseable scope = server
                ? content.services().playerState().enter(content.services().worlds()
                    .bound(mc.m_91092_().m_129783_())) : () -> { }) {
                return action.call();
            }
        });
    }

    /**
     * Reads the fixed player's earth aspect pool by reflection from either the server or client
     * knowledge, depending on the flag.
     */
    private int pool(Minecraft mc, boolean server) throws Exception {
        return knowledge(mc, server, () -> {
            ClassLoader loader = content.services().loader();
            Object proxy = loader.loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
            Object knowledge = proxy.getClass().getMethod("getPlayerKnowledge").invoke(proxy);
            Class<?> aspect = loader.loadClass("thaumcraft.api.aspects.Aspect");
            return ((Number) knowledge.getClass().getMethod("getAspectPoolFor", String.class, aspect)
                .invoke(knowledge, "Dev", aspect.getField("EARTH").get(null))).intValue();
        });
    }

    /**
     * Builds a legacy stack for the key, hashes its item with metadata 0, and checks whether "@"
     * plus that hash is in the fixed player's scanned list; no entry, or a value that is not a
     * list, gives false.
     */
    private boolean scanned(Minecraft mc, boolean server, String key) throws Exception {
        return knowledge(mc, server, () -> {
            ClassLoader loader = content.services().loader();
            Object old = content.services().items().materialize(
                new LegacyClientData.Stack(key, 0, 1, "", ""));
            Object item = loader.loadClass("net.minecraft.item.ItemStack")
                .getMethod("func_77973_b").invoke(old);
            int hash = (Integer) loader.loadClass("thaumcraft.common.lib.research.ScanManager")
                .getMethod("generateItemHash", loader.loadClass("net.minecraft.item.Item"), int.class)
                .invoke(null, item, 0);
            Object proxy = loader.loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
            Map<?, ?> map = (Map<?, ?>) proxy.getClass().getMethod("getScannedObjects").invoke(proxy);
            Object scannedKeys = map.get("Dev");
            return scannedKeys instanceof List<?> list && list.contains("@" + hash);
        });
    }

    private void finish(Minecraft mc, Throwable failure) {
        // Setting 99 first makes all three handlers ignore later events, even if writing the
        // report below throws.
        stage = 99;
        // The use key is released here too, because a failure can happen while hold has it
        // pressed.
        mc.f_91066_.f_92095_.m_7249_(false);
        if (failure != null) {
            proof.put("status", "FAIL");
            proof.put("failure", failure.toString());
            LogUtils.getLogger().error("MFCL_SCANNER_SMOKE_FAIL", failure);
        }
        try {
            // The report goes to logs/mfcl/scanner-smoke.json under the same directory used for
            // the screenshot, and missing parent directories are created.
            Path path = mc.f_91069_.toPath().resolve("logs/mfcl/scanner-smoke.json");
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        LogUtils.getLogger().info("MFCL_SCANNER_SMOKE_RESULT: {}", proof);
        // Disconnects only if a level is still loaded, because a failure during stage 12 happens
        // with no world open.
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7462_();
            mc.m_91399_();
        }
        mc.m_91395_();
    }
}
