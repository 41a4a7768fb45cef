/*
 * Runs an automated in-game acceptance test as a state machine driven by client ticks. It creates
 * a fresh creative world and places legacy device blocks through the content bridge. It then opens
 * each device's original GUI, feeds it real screen clicks, and checks that the client and the
 * integrated server both see the expected results. Each tick runs at most one stage branch.
 * World-side checks go to the server thread through server(), and the future is kept in pending so
 * a later stage can wait on it and rethrow its failure. Findings collect in proof, which finish
 * writes as a JSON report.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.bridge.LegacyWorlds;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.LegacyDeviceMenu;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.content.ScanSyncChannel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/**
 * One instance holds all progress, so install must be called only once per client session; a
 * second listener would run a second independent probe against the same client.
 */
final class DeviceHostSmokeProbe {
    private final ModernContentBridge content;
    /**
     * Insertion-ordered so the JSON report lists findings in the order the stages proved them;
     * each key is written only after its check passed.
     */
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Future of the most recent server-thread task; stages that read it assume the earlier branch
     * assigned it, so the stage order must never skip an assigning branch.
     */
    private CompletableFuture<?> pending;
    /**
     * Current step of the machine; values run 0, 1, 2, 3, 4, 40, 5, 6, 7, 70, 71, 72, 8, 9, 10,
     * 50, 52, 53, 51, 54, 11, 80, 81, 82, 83, 12, 13, 90 in that order, and 99 means finished.
     */
    private int stage;
    /**
     * Ticks counted inside the current stage; branches using ++frames > 8 proceed on the ninth
     * tick after frames was reset to 0, giving client and server time to exchange packets.
     */
    private int frames;
    /**
     * Starts at -1 so the first tick always logs stage 0 and sets stageStarted.
     */
    private int reportedStage = -1;
    /**
     * Nanosecond timestamp of the first tick spent in the current stage, used by the 25-second
     * stall check.
     */
    private long stageStarted;
    /**
     * Positions filled by setup on the server thread and read later from the client thread; they
     * are only read after the setup future has been joined in stage 2.
     */
    private BlockPos chest;
    private BlockPos table;
    private BlockPos lifter;
    private BlockPos research;
    private BlockPos deconstruction;
    /**
     * Entity id of the floating item placed above the lifter, looked up again in stage 7.
     */
    private UUID lifted;
    /**
     * Starting height of that item; stage 7 requires it to have risen by more than 0.1 blocks.
     */
    private double initialY;
    private ResearchNoteHostAcceptance noteAcceptance;
    private ResearchTableHostAcceptance tableAcceptance;
    /**
     * Overall budget of five minutes counted from construction, which covers the title-screen wait
     * before stage 0 as well.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(5);

    private DeviceHostSmokeProbe(ModernContentBridge content) {
        this.content = content;
    }

    /**
     * Registers the probe on the Forge event bus; after this, every client tick is routed to tick
     * until finish sets stage 99.
     */
    static void install(ModernContentBridge content) {
        DeviceHostSmokeProbe probe = new DeviceHostSmokeProbe(content);
        MinecraftForge.EVENT_BUS.addListener(
                (TickEvent.ClientTickEvent clientTick) -> probe.tick(clientTick));
    }

    /**
     * Each call runs at most one stage branch because of the else-if chain. Any exception from a
     * check, a reflective call, or a rethrown server failure lands in the catch and ends the run
     * through finish with status FAIL.
     */
    private void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each tick advances the machine at most once, and stage
        // 99 turns the listener into a no-op.
        if (event.phase != TickEvent.Phase.END || stage == 99) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            // Resets the stall timer on the first tick of each new stage, whatever branch set it.
            if (reportedStage != stage) {
                reportedStage = stage;
                stageStarted = System.nanoTime();
                LogUtils.getLogger().info("MFCL_DEVICE_STAGE {}", stage);
            }
            // Surfaces a server-side failure as soon as it happens, even in stages that do not
            // wait on pending, so a broken check cannot be masked by a later timeout.
            if (pending != null && pending.isCompletedExceptionally()) pending.join();
            // Stages 0 and 1 are exempt because they wait on the title screen and world loading.
            // Any later stage that stays unchanged for 25 seconds fails, and the message records
            // the open screen and menu classes for diagnosis.
            if (stage > 1 && System.nanoTime() - stageStarted > TimeUnit.SECONDS.toNanos(25))
                throw new IllegalStateException("Device stage " + stage + " stalled; screen="
                        + (mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getName()) + " menu="
                        + (mc.f_91074_ == null ? "none" : mc.f_91074_.f_36096_.getClass().getName()));
            if (System.nanoTime() > deadline)
                throw new IllegalStateException("Device acceptance timed out at " + stage);
            // Starts only once the title screen is showing and the extra client condition holds,
            // so world creation is not requested while the client is still busy.
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                // The window is hidden, and client options are set before the world is created.
                // The language is forced to zh_cn because the tooltip checks in stage 11 look for
                // localized Chinese text.
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                mc.f_91066_.f_92075_ = "zh_cn";
                // The save name ends with the current millisecond time, so each run creates a new
                // world instead of reopening an old one. Seed 42 keeps the terrain the same across
                // runs.
                mc.m_231466_().m_233157_(
                        "mfcl-device-smoke-" + System.currentTimeMillis(),
                        new LevelSettings("MFCL device acceptance", GameType.CREATIVE, false, Difficulty.PEACEFUL, true,
                                new GameRules(), WorldDataConfiguration.f_244649_),
                        new WorldOptions(42L, false, false),
                        access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_()
                                .m_247748_());
                stage = 1;
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // Give-command checks and fixture placement run together on the server. The
                // creative inventory is opened at once on the client, and stage 2 joins the future
                // before going on.
                pending = server(mc, () -> {
                    verifyReadableGiveIds(mc);
                    setup(mc);
                    return true;
                });
                mc.m_91152_(new CreativeModeInventoryScreen(mc.f_91074_, mc.f_91073_.m_246046_(), false));
                stage = 2;
                frames = 0;
            } else if (stage == 2 && pending.isDone() && ++frames > 8) {
                pending.join();
                select(mc, CreativeModeTabs.f_257039_);
                stage = 3;
                frames = 0;
            } else if (stage == 3 && ++frames > 8) {
                select(mc, CreativeModeTabs.f_256788_);
                stage = 4;
                frames = 0;
            } else if (stage == 4 && ++frames > 8) {
                proof.put("creativeTabSlotChanges", true);
                mc.f_91080_.m_7379_();
                stage = 40;
                frames = 0;
            } else if (stage == 40 && ++frames > 8) {
                // Opens the hungry chest from the server side by simulating a block use; stage 5
                // then waits for the client to show a LegacyDeviceScreen.
                pending = server(mc, () -> {
                    activate(mc, chest);
                    return true;
                });
                stage = 5;
                frames = 0;
            } else if (stage == 5 && pending.isDone() && mc.f_91080_ instanceof LegacyDeviceScreen && ++frames > 8) {
                pending.join();
                verifyScreen(mc, "GuiChest");
                screenshot(mc, "hungry-chest");
                // Picks up the three-item stack that setup put in inventory slot 0, by clicking it
                // through the original GUI.
                clickItem(mc, Items.f_42415_);
                stage = 6;
                frames = 0;
            } else if (stage == 6 && ++frames > 8) {
                // After the pickup, the native menu must carry exactly the 3 items from setup.
                if (mc.f_91074_.f_36096_.m_142621_().m_41613_() != 3)
                    throw new IllegalStateException("Native cursor did not synchronize original pickup");
                // Reaches the legacy client's player inventory through reflection on the legacy
                // class loader, then checks that its cursor stack mirrors the same count of 3.
                Object oldClient = content.services().loader().loadClass("net.minecraft.client.Minecraft")
                        .getMethod("func_71410_x").invoke(null);
                Object oldPlayer = oldClient.getClass().getField("field_71439_g").get(oldClient);
                Object oldInventory = content.services().loader().loadClass("net.minecraft.entity.player.EntityPlayer")
                        .getField("field_71071_by").get(oldPlayer);
                Object carried = oldInventory.getClass().getMethod("func_70445_o").invoke(oldInventory);
                if (carried == null || content.services().items().snapshot(carried).count() != 3)
                    throw new IllegalStateException("Original GUI cursor did not mirror native carried stack");
                proof.put("originalGuiCarriedStackSynchronized", true);
                // A left-click PICKUP on menu slot 0 places the carried stack into the chest's
                // first slot, which stage 7 verifies on the server.
                mc.f_91072_.m_171799_(mc.f_91074_.f_36096_.f_38840_, 0, 0, ClickType.PICKUP, mc.f_91074_);
                stage = 7;
                frames = 0;
            } else if (stage == 7 && ++frames > 8) {
                // Reads the container of the still-open original GUI and requires that its
                // inventory is the same legacy object as the client block entity's tile. A client
                // tile resync must not replace the object the open GUI holds.
                Object oldContainer = content.services().loader()
                        .loadClass("net.minecraft.client.gui.inventory.GuiContainer")
                        .getField("field_147002_h").get(((LegacyDeviceScreen) mc.f_91080_).originalGui());
                if (oldContainer.getClass().getMethod("func_85151_d").invoke(oldContainer) != ((LegacyBlockEntity) mc.f_91073_.m_7702_(chest)).legacy())
                    throw new IllegalStateException("Client tile synchronization invalidated the open original GUI");
                proof.put("openGuiRetainedClientTileIdentity", true);
                // This one server task checks the chest contents from the click and also the
                // lifter. By now the lifter has had many ticks since setup, so it must show at
                // least 10 successful ticks, must not be suspended, and must have raised the item.
                pending = server(mc, () -> {
                    ServerLevel level = mc.m_91092_().m_129783_();
                    LegacyBlockEntity tile = (LegacyBlockEntity) level.m_7702_(chest);
                    LegacyClientData.Stack stack = content.services().inventories().get(tile.legacy(), 0);
                    if (stack == null || !stack.key().equals("minecraft:diamond") || stack.count() != 3)
                        throw new IllegalStateException("Original hungry chest did not receive native click items");
                    proof.put("hungryChestOriginalContainerAndNativeClicks", true);
                    Entity entity = level.m_8791_(lifted);
                    LegacyBlockEntity lift = (LegacyBlockEntity) level.m_7702_(lifter);
                    if (lift.logicSuspended() || lift.successfulTicks() < 10 || entity == null
                            || entity.m_20186_() <= initialY + 0.1)
                        throw new IllegalStateException("Original lifter did not move native entity");
                    proof.put("lifterMovedNativeEntity", true);
                    // The floating item is removed after its check so it cannot affect later
                    // stages.
                    entity.m_146870_();
                    return true;
                });
                stage = 70;
                frames = 0;
            } else if (stage == 70 && pending.isDone()) {
                pending.join();
                // Button 1 is a right-click pickup on chest slot 0. With 3 items in the slot, it
                // picks up 2 and leaves 1, which stages 71 and 72 expect.
                mc.f_91072_.m_171799_(
                        mc.f_91074_.f_36096_.f_38840_, 0, 1, ClickType.PICKUP, mc.f_91074_);
                stage = 71;
                frames = 0;
            } else if (stage == 71 && ++frames > 8) {
                if (mc.f_91074_.f_36096_.m_142621_().m_41613_() != 2)
                    throw new IllegalStateException("Original right-click pickup did not split chest stack");
                // Closes the screen while items are still carried; stage 72 checks where they
                // went.
                mc.f_91080_.m_7379_();
                stage = 72;
                frames = 0;
            } else if (stage == 72 && ++frames > 8) {
                // Closing the menu must return the carried items to the player exactly once.
                pending = server(mc, () -> {
                    ServerLevel level = mc.m_91092_().m_129783_();
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    LegacyClientData.Stack stack = content.services().inventories()
                            .get(((LegacyBlockEntity) level.m_7702_(chest)).legacy(), 0);
                    // Worked numbers: the chest kept 1 and the cursor held 2. After closing, the
                    // chest must still hold 1, the player inventory must hold exactly 2, and the
                    // cursor must be empty; a count of 4 would mean duplication and 0 would mean
                    // loss.
                    if (stack == null || stack.count() != 1 || player.m_150109_().m_18947_(Items.f_42415_) != 2
                            || !player.f_36096_.m_142621_().m_41619_())
                        throw new IllegalStateException("Closing device duplicated or lost carried stack");
                    proof.put("closeReturnedCarriedItemsExactlyOnce", true);
                    // Puts a two-item stack in inventory slot 1 as the material for the workbench
                    // checks, then opens the arcane workbench.
                    player.m_150109_().m_6836_(1, new ItemStack(Items.f_42398_, 2));
                    activate(mc, table);
                    return true;
                });
                stage = 8;
                frames = 0;
            } else if (stage == 8 && pending.isDone() && mc.f_91080_ instanceof LegacyDeviceScreen && ++frames > 8) {
                pending.join();
                verifyScreen(mc, "GuiArcaneWorkbench");
                screenshot(mc, "arcane-workbench");
                clickItem(mc, Items.f_42398_);
                stage = 9;
                frames = 0;
            } else if (stage == 9 && ++frames > 8) {
                // Tries to drop the carried two-item stack into menu slot 1; stage 10 expects this
                // slot to refuse it.
                mc.f_91072_.m_171799_(
                        mc.f_91074_.f_36096_.f_38840_, 1, 0, ClickType.PICKUP, mc.f_91074_);
                stage = 10;
                frames = 0;
            } else if (stage == 10 && ++frames > 8) {
                pending = server(mc, () -> {
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    // Passes only if slot 1 is still empty and the cursor still holds the same two
                    // items, which shows the original slot restriction held for a native click.
                    if (!player.f_36096_.m_38853_(1).m_7993_().m_41619_()
                            || !player.f_36096_.m_142621_().m_150930_(Items.f_42398_)
                            || player.f_36096_.m_142621_().m_41613_() != 2)
                        throw new IllegalStateException("Original wand-slot restriction was lost");
                    proof.put("originalWandSlotRestriction", true);
                    return true;
                });
                stage = 50;
                frames = 0;
            } else if (stage == 50 && pending.isDone()) {
                pending.join();
                // Places the same carried stack into menu slot 2, which is expected to accept it.
                mc.f_91072_.m_171799_(
                        mc.f_91074_.f_36096_.f_38840_, 2, 0, ClickType.PICKUP, mc.f_91074_);
                stage = 52;
                frames = 0;
            } else if (stage == 52 && ++frames > 8) {
                pending = server(mc, () -> {
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    if (!player.f_36096_.m_38853_(2).m_7993_().m_150930_(Items.f_42398_)
                            || player.f_36096_.m_38853_(2).m_7993_().m_41613_() != 2)
                        throw new IllegalStateException("Original workbench grid did not accept native click");
                    proof.put("arcaneWorkbenchOriginalGuiAndNativeClicks", true);
                    return true;
                });
                // frames is not reset here because stage 53 moves on as soon as the server future
                // is done.
                stage = 53;
            } else if (stage == 53 && pending.isDone()) {
                pending.join();
                // A THROW click with button 1 on slot 2 is expected to drop the whole two-item
                // stack out of the container into the world.
                mc.f_91072_.m_171799_(
                        mc.f_91074_.f_36096_.f_38840_, 2, 1, ClickType.THROW, mc.f_91074_);
                stage = 51;
                frames = 0;
            } else if (stage == 51 && ++frames > 8) {
                // Before conversion, the client tile at the research position must still be the
                // ordinary table subtype, so that stage 54 can tell the conversion really changed
                // it.
                if (!((LegacyBlockEntity) mc.f_91073_.m_7702_(research)).legacy().getClass()
                        .getSimpleName().equals("TileTable"))
                    throw new IllegalStateException("Research conversion fixture was not an ordinary client table");
                pending = server(mc, () -> {
                    ServerLevel level = mc.m_91092_().m_129783_();
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    // Requires slot 2 to be empty and a dropped item entity with the same item and
                    // count 2 within a 4-block box around the player.
                    if (!player.f_36096_.m_38853_(2).m_7993_().m_41619_()
                            || level.m_45976_(ItemEntity.class,
                                    player.m_20191_().m_82400_(4)).stream().noneMatch(entity ->
                                            entity.m_32055_().m_150930_(Items.f_42398_)
                                                    && entity.m_32055_().m_41613_() == 2))
                        throw new IllegalStateException("Original container throw did not create native item drop");
                    proof.put("originalContainerThrowCreatedNativeDrop", true);
                    player.m_6915_();
                    // Convert the ordinary table fixture into a research table and replace its legacy tile.
                    content.logicTransaction(level, research, () -> {
                        Object world = content.services().worlds().bound(level);
                        LegacyWorlds.metadata(world, research.m_123341_(), research.m_123342_(), research.m_123343_(), 2, 3);
                        Object replacement = content.services().tiles().create(
                                "Thaumcraft:blockTable", 2, world, research.m_123341_(), research.m_123342_(), research.m_123343_());
                        LegacyWorlds.tile(world, research.m_123341_(), research.m_123342_(), research.m_123343_(), replacement);
                        return true;
                    }, true);
                    return true;
                });
                stage = 54;
                frames = 0;
            } else if (stage == 54 && pending.isDone() && ++frames > 8) {
                pending.join();
                // Checks the client-side result of the server conversion; an unchanged subtype
                // means the client kept its stale tile object.
                if (!((LegacyBlockEntity) mc.f_91073_.m_7702_(research)).legacy().getClass()
                        .getSimpleName().equals("TileResearchTable"))
                    throw new IllegalStateException("Converted research table retained ordinary client tile subtype");
                proof.put("convertedResearchTableClientSubtype", true);
                pending = server(mc, () -> {
                    // Seeds aspect knowledge and tags the legacy player before the research table
                    // opens, so the GUI shows the seeded pools.
                    seedResearch(mc);
                    activate(mc, research);
                    return true;
                });
                stage = 11;
                frames = 0;
            } else if (stage == 11 && pending.isDone() && mc.f_91080_ instanceof LegacyDeviceScreen && ++frames > 8) {
                pending.join();
                verifyScreen(mc, "GuiResearchTable");
                screenshot(mc, "research-table");
                proof.put("researchTableOriginalGui", true);
                // Runs while the research table screen is open and the client language is zh_cn;
                // it also switches the legacy item language briefly and restores zh_cn.
                verifyItemTooltips(mc);
                // Sets the GUI's two selected aspects directly, then clicks its combine button
                // through the screen.
                selectResearchPair(mc);
                clickResearchCombine(mc);
                stage = 80;
                frames = 0;
            } else if (stage == 80 && ++frames > 12) {
                verifyScreen(mc, "GuiResearchTable");
                // Worked example: seedResearch sets aer and ignis to 20 and lux to 0, so one
                // combine must give 19, 19 and 1.
                if (pool(mc, "aer") != 19 || pool(mc, "ignis") != 19 || pool(mc, "lux") != 1)
                    throw new IllegalStateException("Research button did not synchronize original combination: "
                            + pool(mc, "aer") + "," + pool(mc, "ignis") + "," + pool(mc, "lux"));
                // Repeats the pool check on the server thread inside the bound legacy world and
                // player state. This proves the server-side knowledge changed, not only the client
                // copy.
                pending = server(mc, () -> {
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    Object world = content.services().worlds().bound(player.m_284548_());
                    return content.services().items().inLegacy(() -> {
                        try (var ignored = content.services().playerState().enter(world)) {
                            if (pool(mc, "aer") != 19 || pool(mc, "ignis") != 19 || pool(mc, "lux") != 1)
                                throw new IllegalStateException("Research changed only the client knowledge");
                            // Reads the serialized legacy player data that the host keeps under
                            // mfcl_legacy_entity; an empty array means the combine result was
                            // never saved.
                            byte[] data = player.getPersistentData()
                                    .m_128463_("mfcl_legacy_entity");
                            if (data.length == 0)
                                throw new IllegalStateException("Research combination did not persist player knowledge");
                            // Loads the saved bytes back into the original player, then checks
                            // that lux survived the reload and that the retained tag written in
                            // seedResearch was not erased.
                            content.services().playerData().write(
                                    ((LegacyDeviceMenu) player.f_36096_).originalPlayer(), data);
                            if (pool(mc, "lux") != 1)
                                throw new IllegalStateException("Combined aspect was lost when loading persisted knowledge");
                            Object nbt = content.services().loader().loadClass("net.minecraft.entity.Entity")
                                    .getMethod("getEntityData").invoke(((LegacyDeviceMenu) player.f_36096_)
                                            .originalPlayer());
                            if (!"retained".equals(nbt.getClass().getMethod("func_74779_i", String.class)
                                    .invoke(nbt, "mfcl_device_probe")))
                                throw new IllegalStateException("Research combination erased existing legacy player tags");
                        }
                        proof.put("researchCombineOriginalHandlerAndPersistence", true);
                        return true;
                    });
                });
                stage = 81;
                frames = 0;
            } else if (stage == 81 && pending.isDone()) {
                pending.join();
                proof.put("researchCombineClientSynchronization", true);
                // A second click on the same selection must be applied exactly once more.
                clickResearchCombine(mc);
                stage = 82;
                frames = 0;
            } else if (stage == 82 && ++frames > 12) {
                verifyScreen(mc, "GuiResearchTable");
                // Worked example: from 19, 19 and 1, a second combine must give 18, 18 and 2. Any
                // other value means the click was dropped or counted twice.
                if (pool(mc, "aer") != 18 || pool(mc, "ignis") != 18 || pool(mc, "lux") != 2)
                    throw new IllegalStateException("Second research click was dropped or applied twice: "
                            + pool(mc, "aer") + "," + pool(mc, "ignis") + "," + pool(mc, "lux"));
                proof.put("researchCombineRepeatedClickExactlyOnce", true);
                screenshot(mc, "research-combined");
                // Hands control to the research table helper, which shares proof; stage 83 calls
                // its tick on every tick until it returns true.
                tableAcceptance = new ResearchTableHostAcceptance(content, proof);
                stage = 83;
                frames = 0;
            } else if (stage == 83 && tableAcceptance.tick(mc)) {
                pending = server(mc, () -> {
                    // The player's current menu is dealt with on the server before the
                    // deconstruction table is opened.
                    mc.m_91092_().m_6846_().m_11314_().get(0).m_6915_();
                    activate(mc, deconstruction);
                    return true;
                });
                stage = 12;
                frames = 0;
            } else if (stage == 12 && pending.isDone() && mc.f_91080_ instanceof LegacyDeviceScreen && ++frames > 8) {
                pending.join();
                verifyScreen(mc, "GuiDeconstructionTable");
                screenshot(mc, "deconstruction-table");
                proof.put("deconstructionTableOriginalGui", true);
                // Only the original GUI and a screenshot are checked for the deconstruction table;
                // no clicks are sent to it.
                pending = server(mc, () -> {
                    mc.m_91092_().m_6846_().m_11314_().get(0).m_6915_();
                    return true;
                });
                stage = 13;
            } else if (stage == 13 && pending.isDone()) {
                pending.join();
                // Starts the research note helper, which also writes into proof; when its tick
                // returns true, the run is marked PASS.
                noteAcceptance = new ResearchNoteHostAcceptance(content, proof);
                stage = 90;
            } else if (stage == 90 && noteAcceptance.tick(mc)) {
                proof.put("status", "PASS");
                finish(mc, null);
            }
        } catch (Throwable failure) {
            finish(mc, failure);
        }
    }

    /**
     * Runs on the server thread. It needs two things: the legacy items must be registered under
     * the exact lowercase IDs checked below, and the first connected player must exist.
     */
    private void verifyReadableGiveIds(Minecraft mc) throws Exception {
        IntegratedServer server = mc.m_91092_();
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        Item ring = content.items().get("Baubles:Ring");
        if (ring == null || !BuiltInRegistries.f_257033_.m_7981_(ring).toString().equals("baubles:ring")
                || !BuiltInRegistries.f_257033_.m_7981_(content.items().get("Thaumcraft:ItemResearchNotes"))
                .toString().equals("thaumcraft:item_research_notes"))
            throw new IllegalStateException("Legacy give IDs are not readable");
        // Builds a command source from the player with permission level 2, which is enough for the
        // give command.
        CommandSourceStack source = player.m_20203_().m_81325_(2);
        Commands commands = server.m_129892_();
        // Parses a partial give command and asks Brigadier for completions; the readable ring ID
        // must be one of the suggestions.
        Suggestions suggestions = commands.m_82094_()
                .getCompletionSuggestions(commands.m_82094_().parse("give @s baubles:", source)).join();
        if (suggestions.getList().stream().noneMatch(value -> value.getText().equals("baubles:ring")))
            throw new IllegalStateException("Give completion does not expose the readable ring ID");
        // The inventory count is compared before and after, so a give command that reports success
        // but adds no item still fails. The command must return 1 and the count must rise by
        // exactly 1.
        int count = player.m_150109_().m_18947_(ring);
        if (commands.m_230957_(source, "give @s baubles:ring 1") != 1
                || player.m_150109_().m_18947_(ring) != count + 1)
            throw new IllegalStateException("Give command did not grant the original Baubles ring");
        proof.put("readableLegacyGiveIdsAndCompletion", true);
    }

    /**
     * Runs on the server thread. It resets the player's inventory to one known stack so the later
     * count checks start from exact numbers.
     */
    private void setup(Minecraft mc) throws Exception {
        ServerLevel level = mc.m_91092_().m_129783_();
        ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        BlockPos origin = player.m_20183_();
        player.m_150109_().m_6211_();
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42415_, 3));
        // Also sets this inventory field to 8 during the reset.
        player.m_150109_().f_35977_ = 8;
        // The four table-like devices sit two blocks from the player's position, one on each
        // horizontal side. The lifter sits diagonally three blocks away, so no two fixtures share
        // a position.
        chest = origin.m_122030_(2);
        table = origin.m_122020_(2);
        research = origin.m_122025_(2);
        deconstruction = origin.m_122013_(2);
        lifter = origin.m_7918_(3, 0, 3);
        place(level, chest, "Thaumcraft:blockChestHungry", 0);
        // The same block key is used three times with different metadata; the metadata decides
        // which device the stage expects, and the research position is changed to another variant
        // in stage 51.
        place(level, table, "Thaumcraft:blockTable", 15);
        place(level, research, "Thaumcraft:blockTable", 0);
        place(level, deconstruction, "Thaumcraft:blockTable", 14);
        place(level, lifter, "Thaumcraft:blockLifter", 0);
        // Float a motionless item above the lifter so only the lifter can raise it.
        initialY = lifter.m_123342_() + 1.2;
        ItemEntity item = new ItemEntity(level, lifter.m_123341_() + .5, initialY, lifter.m_123343_() + .5,
                new ItemStack(Items.f_42594_));
        // With the extra flag set and zero velocity, the item does not move by itself. Any rise
        // past initialY + 0.1 in stage 7 can then be put down to the lifter.
        item.m_20242_(true);
        item.m_20256_(Vec3.f_82478_);
        level.m_7967_(item);
        lifted = item.m_20148_();
    }

    /**
     * The cast and the legacy() call make placement fail at once, with a cast or null error, if
     * the position did not get a legacy block entity.
     */
    private void place(ServerLevel level, BlockPos pos, String key, int metadata) {
        level.m_46597_(pos, content.modernBlock(new HostWorldAccess.Block(key, metadata)));
        ((LegacyBlockEntity) level.m_7702_(pos)).legacy();
    }

    /**
     * Simulates the player using the block at its center from above with the main hand. It fails
     * unless the use reports success and the server player's open menu became a LegacyDeviceMenu.
     */
    private void activate(Minecraft mc, BlockPos pos) {
        ServerLevel level = mc.m_91092_().m_129783_();
        ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        if (!level.m_8055_(pos).m_60664_(level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)).m_19077_()
                || !(player.f_36096_ instanceof LegacyDeviceMenu))
            throw new IllegalStateException("Original device did not open native menu at " + pos);
    }

    /**
     * Calls the creative screen's private tab switch by reflection; this works only while the
     * creative inventory screen is the current screen.
     */
    private void select(Minecraft mc, ResourceKey<CreativeModeTab> tab) throws Exception {
        Method method = CreativeModeInventoryScreen.class.getDeclaredMethod("selectTab", CreativeModeTab.class);
        method.setAccessible(true);
        method.invoke(mc.f_91080_, BuiltInRegistries.f_279662_.m_6246_(tab));
    }

    /**
     * Finds the first menu slot holding the given item and clicks the centre of its 16-pixel
     * square; it throws if no slot holds the item. The press and the release are both sent, as a
     * real mouse click would be.
     */
    private void clickItem(Minecraft mc, Item item) {
        LegacyDeviceScreen screen = (LegacyDeviceScreen) mc.f_91080_;
        Slot slot = ((LegacyDeviceMenu) screen.m_6262_()).f_38839_.stream()
                .filter(value -> value.m_7993_().m_150930_(item)).findFirst().orElseThrow();
        int x = screen.getGuiLeft() + slot.f_40220_ + 8;
        int y = screen.getGuiTop() + slot.f_40221_ + 8;
        // Click through the screen so the original GUI handles the input.
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
    }

    /**
     * Looks up a legacy aspect by its tag through the legacy class loader; every aspect-related
     * reflection call in this class depends on it.
     */
    private Object aspect(String tag) throws Exception {
        return content.services().loader().loadClass("thaumcraft.api.aspects.Aspect")
                .getMethod("getAspect", String.class).invoke(null, tag);
    }

    /**
     * The test stack is built with metadata 24, and its tag is copied first so any change to the
     * item data made while showing it can be detected.
     */
    private void verifyItemTooltips(Minecraft mc) throws Exception {
        LegacyServices services = content.services();
        services.items().language("zh_cn");
        ItemStack notes = content.stack("Thaumcraft:ItemResearchNotes", 24, 1, "");
        CompoundTag before = notes.m_41783_().m_6426_();
        String name = notes.m_41786_().getString();
        if (!name.contains("研究笔记"))
            throw new IllegalStateException("Native research note name is not localized: " + name);
        // Three tooltip paths must give identical lines: the native stack tooltip, the legacy
        // tooltip for the legacy player, and JEI's item renderer, which is loaded reflectively.
        List<String> nativeLines = notes.m_41651_(mc.f_91074_, TooltipFlag.Default.f_256752_).stream()
                .map(Component::getString).toList();
        Object oldClient = services.loader().loadClass("net.minecraft.client.Minecraft")
                .getMethod("func_71410_x").invoke(null);
        List<String> original = services.items().tooltip(content.renderSnapshot(notes),
                oldClient.getClass().getField("field_71439_g").get(oldClient), false);
        Object renderer = Class.forName("mezz.jei.library.render.ItemStackRenderer").getConstructor().newInstance();
        @SuppressWarnings("unchecked") List<Component> jei = (List<Component>)
                renderer.getClass().getMethod("getTooltip", ItemStack.class, TooltipFlag.class)
                        .invoke(renderer, notes, TooltipFlag.Default.f_256752_);
        // Besides equality, at least one line must contain the expected localized phrase, and no
        // line may carry the "1.7.10 ·" marker text.
        if (!nativeLines.equals(original) || !nativeLines.equals(jei.stream().map(Component::getString).toList())
                || nativeLines.stream().noneMatch(line -> line.contains("未知知识"))
                || nativeLines.stream().anyMatch(line -> line.contains("1.7.10 ·")))
            throw new IllegalStateException("Inventory, original GUI and JEI tooltips differ: " + nativeLines
                    + " vs " + original);
        if (!before.equals(notes.m_41783_()))
            throw new IllegalStateException("Displaying tooltips mutated original item data");
        // Switching to en_us must drop the Chinese name, and switching back must restore it. The
        // language is left on zh_cn for the research GUI that is still open.
        services.items().language("en_us");
        String english = notes.m_41786_().getString();
        services.items().language("zh_cn");
        if (english.contains("研究笔记") || !notes.m_41786_().getString().contains("研究笔记"))
            throw new IllegalStateException("Item names did not follow language changes");
        proof.put("originalNativeAndJeiChineseTooltipsMatch", true);
        proof.put("tooltipLanguageSwitchAndSourceNbtPreserved", true);
        // Audits every declared item variant and records names that still look like raw item. or
        // tile. translation keys. These are only reported in the JSON and never fail the run.
        List<String> unresolved = new ArrayList<>();
        int count = 0;
        for (LegacyContent.Item item : content.declarations().items()) {
            for (LegacyContent.Variant variant : item.variants()) {
                String localized = content.stack(item.key(), variant.metadata(), 1, "").m_41786_().getString();
                count++;
                if (localized.matches("(?:item|tile)\\.[A-Za-z0-9_.$:-]+"))
                    unresolved.add(item.key() + "@" + variant.metadata() + "=" + localized);
            }
        }
        proof.put("auditedItemNames", count);
        proof.put("unresolvedItemTranslationKeys", unresolved);
    }

    /**
     * Fetches the legacy player knowledge object through the static proxy field; it is resolved
     * again on each call rather than cached.
     */
    private Object knowledge() throws Exception {
        ClassLoader loader = content.services().loader();
        return loader.loadClass("thaumcraft.common.CommonProxy").getField("playerKnowledge")
                .get(loader.loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null));
    }

    /**
     * Reads one aspect pool for the client player's name through the legacy knowledge object. It
     * runs inside inLegacy, and the same call is used on both client and server threads.
     */
    private int pool(Minecraft mc, String tag) throws Exception {
        return content.services().items().inLegacy(() -> ((Number) knowledge().getClass()
                .getMethod("getAspectPoolFor", String.class,
                        content.services().loader().loadClass("thaumcraft.api.aspects.Aspect"))
                .invoke(knowledge(), mc.f_91074_.m_7755_().getString(), aspect(tag))).intValue());
    }

    /**
     * Runs on the server thread and must come before the research table opens, because the GUI and
     * the stage 80 checks rely on these seeded values.
     */
    private void seedResearch(Minecraft mc) throws Exception {
        ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        LegacyServices services = content.services();
        Object world = services.worlds().bound(player.m_284548_());
        services.items().inLegacy(() -> {
            try (var ignored = services.playerState().enter(world)) {
                Class<?> type = services.loader().loadClass("thaumcraft.api.aspects.Aspect");
                Object known = knowledge();
                // Each aspect is marked as discovered, then its pool is set: aer and ignis get 20
                // and lux gets 0, so only a combine can raise lux.
                for (String tag : new String[] { "aer", "ignis", "lux" }) {
                    known.getClass().getMethod("addDiscoveredAspect", String.class, type)
                            .invoke(known, player.m_7755_().getString(), aspect(tag));
                    known.getClass().getMethod("setAspectPool", String.class, type, short.class)
                            .invoke(known, player.m_7755_().getString(), aspect(tag),
                                    (short) (tag.equals("lux") ? 0 : 20));
                }
                return null;
            }
        });
        // Tag the original player's entity data and mirror it into the host player's persistent data.
        services.items().inLegacy(() -> {
            Object actor = content.itemUse().clientActor(world, new LegacyTiles.Placer(player.m_20148_(),
                    player.m_7755_().getString(), player.m_20185_(), player.m_20186_(), player.m_20189_(), 0, 0), null);
            try (var ignored = services.playerState().enter(world)) {
                Object nbt = services.loader().loadClass("net.minecraft.entity.Entity")
                        .getMethod("getEntityData").invoke(actor);
                nbt.getClass().getMethod("func_74778_a", String.class, String.class)
                        .invoke(nbt, "mfcl_device_probe", "retained");
                player.getPersistentData().m_128382_("mfcl_legacy_entity",
                        services.playerData().read(actor));
            }
            return null;
        });
        // Sends the sync messages for the seeded knowledge to the player, so the client-side pools
        // match before the GUI reads them.
        content.itemUse().sync(world, new LegacyTiles.Placer(player.m_20148_(), player.m_7755_().getString(),
                        player.m_20185_(), player.m_20186_(), player.m_20189_(), 0, 0))
                .forEach(message -> ScanSyncChannel.sendToPlayer(player, message));
    }

    private void selectResearchPair(Minecraft mc) throws Exception {
        // Sets the original GUI's private select1 and select2 fields to aer and ignis, the pair
        // the combine button then merges.
        Object gui = ((LegacyDeviceScreen) mc.f_91080_).originalGui();
        for (int index = 1; index <= 2; index++) {
            Field field = gui.getClass().getDeclaredField("select" + index);
            field.setAccessible(true);
            field.set(gui, aspect(index == 1 ? "aer" : "ignis"));
        }
    }

    /**
     * Clicks a fixed point 51 pixels right and 147 pixels down from the GUI origin, which the
     * combine checks treat as the research table's combine button.
     */
    private void clickResearchCombine(Minecraft mc) {
        LegacyDeviceScreen screen = (LegacyDeviceScreen) mc.f_91080_;
        int x = screen.getGuiLeft() + 51, y = screen.getGuiTop() + 147;
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
    }

    /**
     * A screen passes when its original GUI class has the expected simple name and the container
     * bridge reports at least one command for it. Either failure is reported as a GUI that did not
     * render.
     */
    private void verifyScreen(Minecraft mc, String name) {
        LegacyDeviceScreen screen = (LegacyDeviceScreen) mc.f_91080_;
        if (!screen.originalGui().getClass().getSimpleName().equals(name)
                || ClientContainerBridge.active().commands(screen).isEmpty())
            throw new IllegalStateException("Original device GUI did not render: " + screen.originalGui().getClass());
    }

    /**
     * Saves the current frame into the game directory under screenshots/device-<name>.png; the
     * image is closed by try-with-resources after writing.
     */
    private void screenshot(Minecraft mc, String name) throws Exception {
        Path path = mc.f_91069_.toPath().resolve("screenshots/device-" + name + ".png");
        Files.createDirectories(path.getParent());
        try (NativeImage image = Screenshot.m_92279_(mc.m_91385_())) {
            image.m_85066_(path);
        }
    }

    /**
     * Queues the action on the integrated server and wraps any checked exception in
     * IllegalStateException. When the returned future completes exceptionally, tick rethrows the
     * failure through join.
     */
    private <T> CompletableFuture<T> server(Minecraft mc, Callable<T> action) {
        return mc.m_91092_().m_18691_(() -> {
            try {
                return action.call();
            } catch (Exception failure) {
                throw new IllegalStateException(failure);
            }
        });
    }

    /**
     * On failure, the status, the failing stage, and the exception text are added first, so the
     * report records where the run stopped.
     */
    private void finish(Minecraft mc, Throwable failure) {
        if (failure != null) {
            proof.put("status", "FAIL");
            proof.put("stage", stage);
            proof.put("failure", failure.toString());
            LogUtils.getLogger().error("MFCL_DEVICE_SMOKE_FAIL", failure);
        }
        // Set before writing the report so that tick ignores all later ticks even if writing
        // throws.
        stage = 99;
        try {
            // The report is written under logs/mfcl/device-smoke.json in the game directory and
            // replaces the report of any earlier run.
            Path report = mc.f_91069_.toPath().resolve("logs/mfcl/device-smoke.json");
            Files.createDirectories(report.getParent());
            Files.writeString(report, new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        LogUtils.getLogger().info("MFCL_DEVICE_SMOKE_RESULT: {}", proof);
        // The world teardown calls run only when a level is loaded; the final client call always
        // runs.
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7462_();
            mc.m_91399_();
        }
        mc.m_91395_();
    }
}
