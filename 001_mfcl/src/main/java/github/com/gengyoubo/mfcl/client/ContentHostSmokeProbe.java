/*
 * Drives an in-game check of legacy content bridged into the host client, run as a state machine
 * that advances at most one branch per client tick. install registers tick() on the Forge event
 * bus. tick() creates a fresh creative world, hands verifyServer() to the integrated server and
 * waits for the result through pending, then runs the client-side verify methods. It then takes a
 * series of screenshots, reloads the same world and checks that placed blocks, stacks and tile NBT
 * survived. Every step writes into the shared proof map, which ends up as a JSON file with status
 * PASS, or a short FAIL record on any throwable.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyBlockRendering;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyCreativeTabs;
import github.com.gengyoubo.mfcl.bridge.LegacyItemLayout;
import github.com.gengyoubo.mfcl.bridge.LegacyTileRendering;
import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;
import github.com.gengyoubo.mfcl.bridge.LegacyWorlds;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/** Actual GUI world smoke: BlockItem placement, drops, NBT save/load and old-World reads. */
final class ContentHostSmokeProbe {
    /**
     * Supplies every lookup the checks use: registries, declarations, the generated pack,
     * rendering helpers and the legacy class loader.
     */
    private final ModernContentBridge bridge;
    /**
     * stage is the state-machine position and 99 is terminal. frames counts END-phase client ticks
     * spent waiting in the current screenshot stage and is reset to 0 before each wait.
     */
    private int stage, frames;
    /**
     * Fixed once, when the probe is built, to ten minutes later; tick() throws once
     * System.nanoTime() passes it, so a stage that never advances still ends as FAIL.
     */
    private long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(10);
    /**
     * Holds the future for the server-side task of stage 1 or stage 6; stages 2 and 7 poll
     * isDone() and then join() it, so a task failure comes back out through join().
     */
    private CompletableFuture<?> pending;
    /**
     * position, blockKey and itemKey are set by verifyServer() and read again after the reload, at
     * stage 6. worldName is set at stage 0 and reused at stage 5 to reopen the same save.
     */
    private BlockPos position;
    private String blockKey, itemKey, worldName;
    /**
     * Created inside verifyServer(), so client checks that write to it must run only after pending
     * has completed.
     */
    private Map<String, Object> proof;
    /**
     * Set by screenshot callbacks and polled by the tick; volatile so that write is visible to the
     * tick that reads it.
     */
    private volatile boolean screenshotSaved;
    /**
     * Index of the next GALLERY_ITEMS entry to try. It is incremented before its screenshot, so
     * stage 40 names its file with itemGallery - 1.
     */
    private int itemGallery;
    private static final String[] GALLERY_ITEMS = {"Thaumcraft:ItemEssence", "Thaumcraft:ItemWispEssence", "Thaumcraft:blockLootCrate"};
    /**
     * Parallel to GALLERY_ITEMS: entry i is the file-name fragment for item i, e.g. index 1 gives
     * mfcl-content-wisp-essence.png.
     */
    private static final String[] GALLERY_IMAGES = {"essence", "wisp-essence", "loot-crates"};
    /**
     * One placed tile: its key, position and metadata, the bytes saved from the server-side old
     * tile, and that old object itself. Client and reloaded tiles must equal the bytes but be
     * different objects.
     */
    private record TileCheck(String key, BlockPos position, int metadata, byte[] nbt, Object serverIdentity) {}
    private final List<TileCheck> tileChecks = new ArrayList<>();
    /**
     * Centre of the 3x3 warded-glass wall that verifyServer() builds. It stays null when that
     * block's rendering is unsupported, and the null sends stage 31 straight to leaving the world.
     */
    private BlockPos glassPosition;

    private ContentHostSmokeProbe(ModernContentBridge bridge) { this.bridge = bridge; }
    /**
     * Builds one probe and subscribes a lambda that forwards every client tick event to it; the
     * listener stays registered after the run, but stage 99 turns each later call into a no-op.
     */
    static void install(ModernContentBridge bridge) {
        ContentHostSmokeProbe probe = new ContentHostSmokeProbe(bridge);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    private void tick(TickEvent.ClientTickEvent event) {
        // Acts only on the END phase, so each branch runs at most once per tick; stage 99 is
        // reached on both PASS and FAIL and stops all further work.
        if (event.phase != TickEvent.Phase.END || stage == 99) return; Minecraft minecraft = Minecraft.m_91087_();
        try {
            // The timeout is thrown like any other failure, so the catch below records the stage
            // at which progress stopped.
            if (System.nanoTime() > deadline) throw new IllegalStateException("Content smoke timed out at stage " + stage);
            // Stage 0 waits for the title screen with the m_91265_() check returning null, and
            // refuses to start if the bridge missed its registration windows.
            if (stage == 0 && minecraft.f_91080_ instanceof TitleScreen && minecraft.m_91265_() == null) {
                if (!bridge.registered()) throw new IllegalStateException("Content missed modern registration windows");
                // Appending the current millisecond time gives each run its own save folder, so a
                // stale world from an earlier run is never reopened.
                worldName = "mfcl-content-smoke-" + System.currentTimeMillis(); minecraft.f_91066_.m_231984_().m_231514_(2);
                // Two client options are set to fixed values (2 and 5). stage moves to 1 before
                // the world is created, so a later tick cannot create a second world.
                minecraft.f_91066_.m_232001_().m_231514_(5); stage = 1;
                // Creative mode on peaceful difficulty, with default game rules, for a predictable
                // world.
                LevelSettings settings = new LevelSettings("MFCL content verification", GameType.CREATIVE, false, Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_);
                // Fixed seed 42 and a preset chosen from the world-preset registry give the same
                // generated world on each run.
                minecraft.m_231466_().m_233157_(worldName, settings, new WorldOptions(42L, false, false), access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
            } else if (stage == 1 && minecraft.f_91074_ != null && minecraft.f_91073_ != null && minecraft.f_91080_ == null) {
                // Stage 1 waits until both player and level exist with no screen open, then
                // submits verifyServer() to the integrated server. Checked exceptions are wrapped
                // because the lambda cannot throw them.
                stage = 2; pending = minecraft.m_91092_().m_18691_(() -> { try { verifyServer(); return true; }
                    catch (Exception failure) { throw new IllegalStateException(failure); } });
            } else if (stage == 2 && pending.isDone()) {
                // join() rethrows any verifyServer() failure into the catch below. The loop then
                // polls, tick after tick, until the client copy of each placed tile has arrived.
                pending.join(); for (TileCheck check : tileChecks) {
                    BlockEntity clientTile = minecraft.f_91073_.m_7702_(check.position());
                    // A returned tick is a retry, not a failure: stage stays 2 until the client
                    // holds a LegacyBlockEntity here, bounded only by the deadline.
                    if (!(clientTile instanceof LegacyBlockEntity tile)) return; Object old = tile.legacy();
                    // The client must load its own old TileEntity from synced data; the same
                    // object as on the server would mean both sides mutate one instance.
                    if (old == check.serverIdentity()) throw new IllegalStateException("Client and server share one mutable old TileEntity");
                    // Waits again until the client tile saves to exactly the bytes recorded on the
                    // server, so NBT sync has finished before the checks continue.
                    if (!Arrays.equals(bridge.services().tiles().save(old), check.nbt())) return;
                }
                // verifySpecialBlockModels reads glassPosition, which verifyServer() set, so it
                // can only run after the join above.
                proof.put("clientTileStateSynchronized", true); verifyPlacedTileRendering(minecraft); verifySpecialBlockModels(minecraft); verifyItemContextModels(); int checked = 0;
                // Every variant of every declared item must bake to something other than the model
                // from m_119409_, which is treated here as the missing model.
                for (LegacyContent.Item item : bridge.declarations().items()) for (LegacyContent.Variant variant : item.variants()) {
                    ItemStack stack = bridge.stack(item.key(), variant.metadata(), 1, "");
                    BakedModel model = minecraft.m_91291_().m_174264_(stack, minecraft.f_91073_, minecraft.f_91074_, 0);
                    if (model == minecraft.m_91304_().m_119409_()) throw new IllegalStateException("Missing generated item model: " + item.key());
                    // Custom-rendered items are counted but skip the sprite check, since their
                    // model does not rely on a generated texture.
                    if (bridge.declarations().customItems().contains(item.key())) {
                        checked++;
                        continue;
                    }
                    // The model's sprite is compared with the missing-texture sprite; a match
                    // means the generated model names a texture that was never stitched.
                    if (model.m_6160_().m_245424_().m_246162_().equals(MissingTextureAtlasSprite.m_118071_()))
                        throw new IllegalStateException("Generated model references an unstitched texture: " + item.key());
                    checked++;
                }
                proof.put("itemModelsChecked", checked); proof.put("missingIcons", bridge.pack().missingIcons());
                proof.put("stitchedTexturesVerified", true); verifyContainerMirrors(minecraft); verifyStackRendering(minecraft);
                // Records, rather than fails on, capture diagnostics: only lines containing
                // failed, unresolved or unavailable are kept.
                proof.put("renderCaptureFailures", bridge.declarations().captureDiagnostics().stream().filter(line ->
                    line.contains("failed") || line.contains("unresolved") || line.contains("unavailable")).toList());
                proof.put("capturedInventoryVariants", bridge.pack().geometry().size());
                // Any missing icon whose path contains textures/atlas/ means a whole legacy atlas
                // was treated as a single item texture, which fails the run.
                if (bridge.pack().missingIcons().stream().anyMatch(icon -> icon.contains("textures/atlas/")))
                    throw new IllegalStateException("A legacy atlas was incorrectly copied as a standalone model texture");
                // Called before any tab is read, so the tab item lists compared below reflect the
                // current player and level.
                CreativeModeTabs.m_269226_(minecraft.f_91074_.f_108617_.m_247016_(), true, minecraft.f_91073_.m_9598_());
                // Legacy tabs must map onto their own creative tabs; finding the loader's merged
                // category in the tab registry fails the run.
                if (BuiltInRegistries.f_279662_.m_7804_(ResourceLocation.m_135820_("mfcl:legacy_1_7_10")))
                    throw new IllegalStateException("Loader-owned merged category must not replace original tabs");
                List<Map<String, Object>> tabProof = new ArrayList<>(); int displayed = 0;
                // Each declared legacy tab is matched to its host tab. Non-builtin tabs need exact
                // parity: same size, same stack at each index, same title, icon and three display
                // flags.
                for (LegacyCreativeTabs.Tab original : bridge.declarations().tabs()) {
                    CreativeModeTab target = bridge.creative().target(original); List<ItemStack> expected = bridge.creative().stacks(original);
                    if (!original.builtin()) {
                        List<ItemStack> actual = new ArrayList<>(target.m_260957_());
                        if (actual.size() != expected.size()) throw new IllegalStateException("Original tab membership changed: " + original.key());
                        // Compared index by index, so a reordered tab fails even when it holds the
                        // same stacks.
                        for (int index = 0; index < expected.size(); index++) if (!ItemStack.m_150942_(actual.get(index), expected.get(index)))
                            throw new IllegalStateException("Original tab order/metadata/NBT changed: " + original.key() + " #" + index);
                        if (!target.m_40786_().equals(Component.m_237115_(original.nameKey())) || !ItemStack.m_150942_(target.m_40787_(), bridge.creative().icon(original)))
                            throw new IllegalStateException("Original tab title/icon changed: " + original.key());
                        if (target.m_40789_() != original.showTitle() || target.m_40791_() != original.scroll() || target.hasSearchBar() != original.searchBar())
                            throw new IllegalStateException("Original tab settings changed: " + original.key());
                    }
                    // This runs for builtin tabs too: every expected stack must appear both in its
                    // target tab and in the tab returned by CreativeModeTabs.m_258007_().
                    for (ItemStack stack : expected) if (!target.m_257694_(stack) || !CreativeModeTabs.m_258007_().m_257694_(stack))
                        throw new IllegalStateException("Original tab/search lost entry: " + original.key());
                    tabProof.add(Map.of("originalKey", original.key(), "label", original.label(), "nameKey", original.nameKey(), "displayName", target.m_40786_().getString(),
                        "icon", original.icon(), "entries", expected.size(), "builtin", original.builtin()));
                    // displayed totals expected entries over all tabs, builtin ones included, for
                    // the nativeCreativeItems figure.
                    displayed += expected.size();
                }
                // The first non-builtin tab with contents is the one displayed; orElseThrow fails
                // the run if there is none.
                LegacyCreativeTabs.Tab original = bridge.declarations().tabs().stream().filter(candidate -> !candidate.builtin() && !candidate.contents().isEmpty()).findFirst().orElseThrow();
                // selectedTab is a static field read through reflection, hence set(null, ...), so
                // the new inventory screen opens on that tab instead of its default.
                CreativeModeTab tab = bridge.creative().target(original); Field selected = CreativeModeInventoryScreen.class.getDeclaredField("selectedTab");
                selected.setAccessible(true);
                selected.set(null, tab); CreativeModeInventoryScreen inventory = new CreativeModeInventoryScreen(minecraft.f_91074_, minecraft.f_91074_.f_108617_.m_247016_(), true);
                // The item list of the opened screen must hold exactly as many stacks as the tab,
                // proving the host screen shows the tab unmodified.
                minecraft.m_91152_(inventory); if (inventory.m_6262_().f_98639_.size() != tab.m_260957_().size()) throw new IllegalStateException("Native creative inventory did not show original tab");
                proof.put("nativeCreativeItems", displayed); proof.put("nativeCreativeSearch", true); proof.put("originalCreativeTabs", tabProof);
                // Moves to the screenshot stages with the frame counter cleared.
                proof.put("originalTabOrderMetadataNbt", true); proof.put("originalTabNamesAndIcons", true); stage = 3; frames = 0;
            } else if (stage == 3 && ++frames > 15) { Screenshot.m_92295_(minecraft.f_91069_, "mfcl-content-creative.png", minecraft.m_91385_(), message -> screenshotSaved = true); stage = 4; }
            else if (stage == 4 && screenshotSaved) { if (scrollToBannerVariants(minecraft)) { screenshotSaved = false; frames = 0; stage = 30; } else stage = 31; }
            else if (stage == 30 && ++frames > 15) { Screenshot.m_92295_(minecraft.f_91069_, "mfcl-content-banners.png", minecraft.m_91385_(), message -> screenshotSaved = true); stage = 31; }
            else if (stage == 31 && screenshotSaved) {
                // Tries gallery entries in order and stops at the first one found in the open
                // screen; entries not found are skipped for good, because itemGallery has already
                // moved past them.
                boolean scrolled = false; while (itemGallery < GALLERY_ITEMS.length) { int index = itemGallery++; if (scrollToItem(minecraft, GALLERY_ITEMS[index])) { scrolled = true; break; } }
                // With the gallery done the screen closes. When glass was placed, the player is
                // stood in front of the wall facing along yaw 0 and pitch 0, with current and
                // previous rotation both zeroed. f_92062_ is set for the capture and cleared again
                // at stage 51.
                if (scrolled) { screenshotSaved = false; frames = 0; stage = 40; } else { minecraft.m_91152_(null); if (glassPosition != null) {
                        // Offsets from glassPosition: x + 0.5 centres on the wall column, y - 1
                        // matches the wall's bottom row, and z - 5 puts five blocks between player
                        // and wall.
                        minecraft.f_91074_.m_6034_(glassPosition.m_123341_() + 0.5, glassPosition.m_123342_() - 1, glassPosition.m_123343_() - 5);
                        minecraft.f_91074_.m_146922_(0); minecraft.f_91074_.f_19859_ = 0; minecraft.f_91074_.m_146926_(0); minecraft.f_91074_.f_19860_ = 0;
                        // Without glass, the level is left and the title screen opened, skipping
                        // the world and item-context screenshots.
                        minecraft.f_91066_.f_92062_ = true; screenshotSaved = false; frames = 0; stage = 50; } else { minecraft.f_91073_.m_7462_(); minecraft.m_91399_();
                        minecraft.m_91152_(new TitleScreen()); stage = 5; } }
            } else if (stage == 40 && ++frames > 15) { Screenshot.m_92295_(minecraft.f_91069_, "mfcl-content-" + GALLERY_IMAGES[itemGallery - 1] + ".png", minecraft.m_91385_(), message -> screenshotSaved = true); stage = 31; }
            else if (stage == 50 && ++frames > 60) { Screenshot.m_92295_(minecraft.f_91069_, "mfcl-warded-glass-world.png", minecraft.m_91385_(), message -> screenshotSaved = true); stage = 51; }
            else if (stage == 51 && screenshotSaved) { minecraft.f_91066_.f_92062_ = false; minecraft.m_91152_(new ItemContextSmokeScreen(bridge)); stage = 60; screenshotSaved = false; frames = 0; }
            else if (stage == 60 && ++frames > 20) { Screenshot.m_92295_(minecraft.f_91069_, "mfcl-item-context-inventory.png", minecraft.m_91385_(), message -> screenshotSaved = true); stage = 61; }
            else if (stage == 61 && screenshotSaved) {
                // Puts the item in inventory slot 1 and sets f_35977_ to 1, the same slot, for the
                // first-person capture. Stage 67 sets it back to 0.
                minecraft.m_91152_(null); minecraft.f_91074_.m_150109_().f_35977_ = 1;
                // Three captures follow with the camera in first person, third person back and
                // third person front, each waiting for the previous callback before switching.
                minecraft.f_91074_.m_150109_().m_6836_(1, bridge.stack("Thaumcraft:ItemThaumometer", 0, 1, "")); minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
                minecraft.f_91066_.f_92062_ = true; screenshotSaved = false; frames = 0; stage = 62;
            } else if (stage == 62 && ++frames > 40) { Screenshot.m_92295_(minecraft.f_91069_, "mfcl-item-context-first-person.png", minecraft.m_91385_(), message -> screenshotSaved = true); stage = 63; }
            else if (stage == 63 && screenshotSaved) { minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK); screenshotSaved = false; frames = 0; stage = 64; }
            else if (stage == 64 && ++frames > 30) { Screenshot.m_92295_(minecraft.f_91069_, "mfcl-item-context-third-person-back.png", minecraft.m_91385_(), message -> screenshotSaved = true); stage = 65; }
            else if (stage == 65 && screenshotSaved) { minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT); screenshotSaved = false; frames = 0; stage = 66; }
            else if (stage == 66 && ++frames > 30) { Screenshot.m_92295_(minecraft.f_91069_, "mfcl-item-context-third-person-front.png", minecraft.m_91385_(), message -> screenshotSaved = true); stage = 67; }
            else if (stage == 67 && screenshotSaved) { minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON); minecraft.f_91066_.f_92062_ = false; minecraft.f_91074_.m_150109_().f_35977_ = 0; minecraft.f_91073_.m_7462_(); minecraft.m_91399_(); minecraft.m_91152_(new TitleScreen()); stage = 5; }
            else if (stage == 5 && minecraft.m_91092_() == null && minecraft.f_91080_ instanceof TitleScreen) {
                // Runs only once the integrated server is gone and the title screen shows, then
                // reopens the same save by worldName.
                stage = 6; minecraft.m_231466_().m_233133_(minecraft.f_91080_, worldName);
            } else if (stage == 6 && minecraft.f_91074_ != null && minecraft.f_91073_ != null && minecraft.f_91080_ == null) {
                // After the reload, every persistence check runs as a task on the integrated
                // server, tracked through pending like stage 1.
                stage = 7; pending = minecraft.m_91092_().m_18691_(() -> {
                    IntegratedServer server = minecraft.m_91092_(); ServerLevel level = server.m_129783_(); BlockState state = level.m_8055_(position);
                    // Metadata 5 was written by the bridge in verifyServer() just before the save,
                    // so reading 5 back proves block identity and metadata were stored.
                    if (state.m_60734_() != bridge.blocks().get(blockKey) || state.m_61143_(ModernContentBridge.METADATA) != 5)
                        throw new IllegalStateException("Legacy block identity/metadata did not survive world reload: " + state);
                    // Slot 0 was given the stack with metadata 7 and tag {mfcl_probe:1} before the
                    // save; both must come back from the player data.
                    ServerPlayer player = server.m_6846_().m_11314_().get(0); ItemStack held = player.m_150109_().m_8020_(0);
                    if (bridge.snapshot(held) == null || ModernContentBridge.metadata(held) != 7 || !"{mfcl_probe:1}".equals(bridge.snapshot(held).tag()))
                        throw new IllegalStateException("Legacy stack metadata/NBT did not survive player save reload: " + held);
                    // Each recorded tile must reload with the same block and metadata, a
                    // LegacyBlockEntity envelope, and an old tile that saves to the recorded
                    // bytes.
                    for (TileCheck check : tileChecks) {
                        state = level.m_8055_(check.position());
                        if (state.m_60734_() != bridge.blocks().get(check.key()) || state.m_61143_(ModernContentBridge.METADATA) != check.metadata())
                            throw new IllegalStateException("Placed tile block metadata did not persist: " + check.key());
                        if (!(level.m_7702_(check.position()) instanceof LegacyBlockEntity envelope))
                            throw new IllegalStateException("Tile envelope did not persist: " + check.key());
                        try {
                            Object original = envelope.legacy();
                            // The reloaded tile must be a new object, not the pre-reload instance,
                            // yet produce identical NBT bytes.
                            if (original == check.serverIdentity() || !Arrays.equals(bridge.services().tiles().save(original), check.nbt()))
                                throw new IllegalStateException("Original TileEntity NBT did not persist: " + check.key());
                        } catch (Exception error) { throw new IllegalStateException(error); }
                    }
                    return true;
                });
            } else if (stage == 7 && pending.isDone()) {
                // Waits, tick after tick, until the client level has a block entity at every
                // recorded position before checking rendering.
                pending.join(); for (TileCheck check : tileChecks) { if (minecraft.f_91073_.m_7702_(check.position()) == null) return; }
                // Tile rendering is checked a second time, now against client tiles loaded from
                // the save.
                verifyPlacedTileRendering(minecraft); proof.put("worldReload", true); proof.put("status", "PASS"); proof.put("world", worldName);
                // The same path is used for the FAIL record, so each run leaves one result file
                // there; parent folders are created first.
                Path file = minecraft.f_91069_.toPath().resolve("logs/mfcl/content-1.7.10-smoke.json"); Files.createDirectories(file.getParent());
                Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(proof));
                LogUtils.getLogger().info("MFCL_CONTENT_WORLD_SMOKE_PASS: {}", proof); minecraft.f_91073_.m_7462_(); minecraft.m_91399_();
                // stage becomes 99 before m_91395_() is called, so no further tick does any work.
                stage = 99; minecraft.m_91395_();
            }
        } catch (Throwable failure) {
            // Any throwable, including assertion failures, wrapped task failures and the timeout,
            // lands here and is logged with the stage reached.
            LogUtils.getLogger().error("MFCL_CONTENT_WORLD_SMOKE_FAIL stage=" + stage, failure);
            try { Path file = minecraft.f_91069_.toPath().resolve("logs/mfcl/content-1.7.10-smoke.json"); Files.createDirectories(file.getParent());
                // Writes a minimal FAIL record carrying the stage number and the failure text
                // instead of the partial proof.
                Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(new LinkedHashMap<>(Map.of("status", "FAIL", "stage", stage, "failure", String.valueOf(failure))))); }
            catch (Throwable ignored) {} stage = 99; minecraft.m_91395_();
        }
    }

    /**
     * Checks the captured geometry of one stack in four contexts. Each lookup key is the context
     * name, a pipe, then the stack key, e.g. INVENTORY|...@0.
     */
    private void verifyItemContextModels() {
        String key = "Thaumcraft:ItemThaumometer@0"; Map<String, Object> contexts = new LinkedHashMap<>();
        for (String type : List.of("INVENTORY", "EQUIPPED", "EQUIPPED_FIRST_PERSON", "ENTITY")) {
            List<LegacyVertexStream.Primitive> geometry = bridge.declarations().contextGeometry().get(type + "|" + key);
            if (geometry == null || geometry.isEmpty()) throw new IllegalStateException("Original context capture missing: " + type + "|" + key);
            // Records, per context, the bounds under the identity transform and the total vertex
            // count over all primitives.
            contexts.put(type, Map.of("bounds", LegacyItemLayout.bounds(geometry, LegacyVertexStream.identity()),
                "vertices", geometry.stream().mapToInt(primitive -> primitive.vertices().size()).sum()));
            if (type.equals("INVENTORY")) {
                LegacyItemLayout.Bounds bounds = LegacyItemLayout.bounds(geometry, LegacyVertexStream.identity());
                // The inventory capture must span at least 0.60 in both X and Y; a narrower extent
                // means the face is drawn edge-on or shrunk.
                if (bounds.maxX() - bounds.minX() < 0.60 || bounds.maxY() - bounds.minY() < 0.60)
                    throw new IllegalStateException("Thaumometer inventory face is edge-on or too small: " + bounds);
                // At least one inventory primitive must keep blend state on.
                if (geometry.stream().noneMatch(primitive -> primitive.state().blend()))
                    throw new IllegalStateException("Thaumometer lens lost its blend state");
            }
            // The first-person capture must include a primitive drawn with the bridge's
            // player-skin texture, i.e. the hands.
            if (type.equals("EQUIPPED_FIRST_PERSON") && geometry.stream().noneMatch(primitive ->
                primitive.texture().equals("mfcl:textures/bridge/player_skin.png")))
                throw new IllegalStateException("Original first-person hands were not captured");
        }
        // Metadata 14 of the table block must include a primitive whose texture contains
        // scanner.png.
        List<LegacyVertexStream.Primitive> table = bridge.declarations().geometry().get("Thaumcraft:blockTable@14");
        if (table == null || table.stream().noneMatch(primitive -> primitive.texture().contains("scanner.png")))
            throw new IllegalStateException("Deconstruction table lost its embedded thaumometer");
        proof.put("originalItemRenderContexts", contexts);
    }

    /**
     * Points the tile renderer at the client's bound old world with the current camera position,
     * two camera angles and the player tick count. Then every recorded tile with a registered
     * renderer is captured and its vertices checked to be finite.
     */
    private void verifyPlacedTileRendering(Minecraft minecraft) throws Exception {
        LegacyTileRendering tiles = bridge.blockRendering().tiles(); Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 eye = camera.m_90583_(); tiles.view(bridge.services().worlds().bound(minecraft.f_91073_), eye.f_82479_, eye.f_82480_, eye.f_82481_,
            camera.m_90590_(), camera.m_90589_(), minecraft.f_91074_.f_19797_); int checked = 0;
        for (TileCheck check : tileChecks) {
            // The cast relies on stage 2 having already confirmed that each recorded position
            // holds a LegacyBlockEntity on the client.
            LegacyBlockEntity tile = (LegacyBlockEntity) minecraft.f_91073_.m_7702_(check.position());
            Object original = tile.legacy();
            // Tiles without a tile renderer are skipped and not counted in
            // placedTileRenderersChecked.
            if (!bridge.blockRendering().hasTileRenderer(check.key(), check.metadata())) continue;
            BlockPos pos = check.position();
            // Captured with partial tick 0.5 and a translation equal to the block position minus
            // the eye position, so coordinates are camera-relative.
            List<LegacyVertexStream.Primitive> geometry = tiles.capture(original, 0.5f, pos.m_123341_() - eye.f_82479_, pos.m_123342_() - eye.f_82480_, pos.m_123343_() - eye.f_82481_);
            // Any NaN or infinite position or UV coordinate fails the run, naming the tile key.
            for (LegacyVertexStream.Primitive primitive : geometry) for (LegacyVertexStream.Vertex vertex : primitive.vertices())
                if (!Double.isFinite(vertex.x()) || !Double.isFinite(vertex.y()) || !Double.isFinite(vertex.z()) || !Float.isFinite(vertex.u()) || !Float.isFinite(vertex.v()))
                    throw new IllegalStateException("Non-finite placed tile geometry: " + check.key());
            checked++;
        }
        proof.put("placedTileRenderersChecked", checked); proof.put("clientTileNbtLoadAndRender", true);
    }

    /**
     * Opens a host chest screen over a 27-slot container with one plain stack and one stack tagged
     * mfcl_probe=host-only, and lets ClientContainerBridge process it. It then checks that neither
     * stack changed, and calls the original tooltip method on every WandCasting stack found in the
     * tabs.
     */
    private void verifyContainerMirrors(Minecraft minecraft) throws Exception {
        SimpleContainer inventory = new SimpleContainer(27); inventory.m_6836_(0, new ItemStack(Items.f_41888_));
        ItemStack tagged = new ItemStack(Items.f_42522_); tagged.m_41784_().m_128359_("mfcl_probe", "host-only"); inventory.m_6836_(1, tagged);
        ChestMenu menu = ChestMenu.m_39237_(0, minecraft.f_91074_.m_150109_(), inventory);
        ContainerScreen screen = new ContainerScreen(menu, minecraft.f_91074_.m_150109_(), Component.m_237113_("MFCL container verification"));
        // ClientContainerBridge handles the newly opened screen; the item checks below confirm
        // this leaves host-owned contents alone.
        minecraft.m_91152_(screen); ClientContainerBridge.active().commands(screen);
        // The legacy Minecraft class comes from the bridge loader; its static accessor and player
        // field are read reflectively to get the old player object.
        ClassLoader loader = bridge.services().loader(); Class<?> minecraft17 = loader.loadClass("net.minecraft.client.Minecraft");
        Object oldPlayer = minecraft17.getField("field_71439_g").get(minecraft17.getMethod("func_71410_x").invoke(null));
        int tooltips = 0; for (LegacyCreativeTabs.Tab tab : bridge.declarations().tabs()) for (LegacyClientData.Stack stack : tab.contents())
            if (stack.key().endsWith(":WandCasting")) {
                Object old = bridge.services().items().materialize(stack);
                List<?> lines = (List<?>) old.getClass().getMethod("func_82840_a", loader.loadClass("net.minecraft.entity.player.EntityPlayer"), boolean.class).invoke(old, oldPlayer, false);
                if (lines.isEmpty()) throw new IllegalStateException("Original wand tooltip is empty"); tooltips++;
            }
        // Item identity for slot 0 and full stack equality for slot 1 must survive.
        if (inventory.m_8020_(0).m_41720_() != Items.f_41888_ || !ItemStack.m_150942_(tagged, inventory.m_8020_(1)))
            throw new IllegalStateException("Mirroring changed host inventory items");
        // The screen is closed before returning, so the creative screen that follows opens on a
        // clean client.
        proof.put("unmappedHostContainerVerified", true); proof.put("originalWandTooltipsChecked", tooltips); minecraft.m_91152_(null);
    }

    /**
     * Returns quietly when the block is not registered, but fails if metadata 2 has no world
     * rendering. It proves connected textures, face culling, the baked world model and the tooltip
     * for that glass.
     */
    private void verifySpecialBlockModels(Minecraft minecraft) throws Exception {
        String key = "Thaumcraft:blockCosmeticOpaque";
        if (!bridge.blocks().containsKey(key)) return;
        if (!bridge.blockRendering().supports(key, 2))
            throw new IllegalStateException("Warded glass world rendering is unavailable");
        LegacyBlockRendering rendering = bridge.blockRendering();
        List<LegacyBlockRendering.Layer> isolated = rendering.isolated(key, 2);
        // Rendered alone, the glass must give one layer in pass 1 with six primitives: one per
        // face.
        if (isolated.size() != 1 || isolated.get(0).pass() != 1 || isolated.get(0).geometry().size() != 6)
            throw new IllegalStateException("Warded glass must have six transparent faces");

        // The eight neighbours of a 3x3 plane in order; bit i of a mask marks offsets[i] as
        // another pane of the same glass.
        int[][] offsets = {{-1,1},{0,1},{1,1},{-1,0},{1,0},{-1,-1},{0,-1},{1,-1}};
        List<Map<String, Object>> connected = new ArrayList<>();
        // For each of the six faces, all 256 eight-bit masks (2^8) are rendered and the distinct
        // textures seen on that face are collected.
        for (int side = 0; side < 6; side++) {
            int face = side;
            Set<String> icons = new HashSet<>();
            for (int mask = 0; mask < 256; mask++) {
                int bits = mask;
                List<LegacyBlockRendering.Layer> layers = rendering.capture(key, 2, (x, y, z) -> {
                    if (x == 0 && y == 0 && z == 0) return new HostWorldAccess.Block(key, 2);
                    for (int i = 0; i < 8; i++) {
                        int u = offsets[i][0], v = offsets[i][1];
                        // Faces 0-1 use the horizontal plane (x=u, z=v); faces 2-3 use the plane
                        // at z=0 (x=u, y=v); faces 4-5 use the plane at x=0 (z=u, y=v).
                        boolean matches = face < 2 ? x == u && y == 0 && z == v : face < 4
                            ? x == u && y == v && z == 0 : x == 0 && y == v && z == u;
                        if (matches && (bits & (1 << i)) != 0) return new HostWorldAccess.Block(key, 2);
                    }
                    // Neighbours outside the mask, and every block outside the plane, read as air.
                    return new HostWorldAccess.Block("minecraft:air", 0);
                });
                for (LegacyBlockRendering.Layer layer : layers) for (LegacyVertexStream.Primitive primitive : layer.geometry()) {
                    // A primitive lies on the face when all its vertices share the face's axis
                    // value, face % 2 (0 or 1), within 1e-5. For face 3, for example, every z must
                    // be 1.
                    boolean onFace = primitive.vertices().stream().allMatch(vertex -> Math.abs((face < 2
                        ? vertex.y() : face < 4 ? vertex.z() : vertex.x()) - (face % 2)) < 1.0E-5);
                    if (onFace) icons.add(primitive.texture());
                }
            }
            // All 256 masks together must produce exactly 47 distinct textures on each face.
            if (icons.size() != 47) throw new IllegalStateException(
                "Connected glass lost texture variants on face " + face + ": " + icons.size());
            // Every collected texture must map through the pack to a sprite in the atlas named by
            // InventoryMenu.f_39692_ that is not the missing sprite.
            for (String icon : icons) {
                TextureAtlasSprite sprite = minecraft.m_91258_(InventoryMenu.f_39692_)
                    .apply(new ResourceLocation(bridge.pack().worldTexture(icon)));
                if (sprite.m_245424_().m_246162_().equals(MissingTextureAtlasSprite.m_118071_()))
                    throw new IllegalStateException("Missing connected glass sprite: " + icon);
            }
            connected.add(Map.of("face", face, "masks", 256, "textures", icons.size()));
        }

        // Two panes stacked along z (z=0 and z=-1) must give 5 primitives in total: the face they
        // share is culled.
        List<LegacyBlockRendering.Layer> adjacent = rendering.capture(key, 2, (x, y, z) ->
            new HostWorldAccess.Block(x == 0 && y == 0 && (z == 0 || z == -1) ? key : "minecraft:air", 2));
        if (adjacent.stream().mapToInt(layer -> layer.geometry().size()).sum() != 5)
            throw new IllegalStateException("Internal glass face was not culled");
        // With glass on every side, nothing may be emitted.
        if (!rendering.capture(key, 2, (x, y, z) -> new HostWorldAccess.Block(key, 2)).isEmpty())
            throw new IllegalStateException("Enclosed glass emitted hidden faces");
        // The same pair but with metadata 0 at z=-1 must keep all 6 faces, so culling only joins
        // identical metadata.
        List<LegacyBlockRendering.Layer> different = rendering.capture(key, 2, (x, y, z) ->
            new HostWorldAccess.Block(x == 0 && y == 0 && (z == 0 || z == -1) ? key : "minecraft:air", z == -1 ? 0 : 2));
        if (different.stream().mapToInt(layer -> layer.geometry().size()).sum() != 6)
            throw new IllegalStateException("Different glass metadata incorrectly culled");

        // glassPosition is the centre of the wall built by verifyServer(). Its four side
        // neighbours are glass, so only the front and back faces remain.
        BlockState state = minecraft.f_91073_.m_8055_(glassPosition);
        BakedModel model = minecraft.m_91289_().m_110910_(state);
        if (!(model instanceof LegacyBlockModel)) throw new IllegalStateException("World model wrapper missing");
        ModelData modelData = model.getModelData(minecraft.f_91073_, glassPosition, state, ModelData.EMPTY);
        RandomSource random = RandomSource.m_216335_(0);
        // The model must offer the RenderType.m_110466_ layer and give exactly those 2 quads for a
        // null side in that layer.
        if (!model.getRenderTypes(state, random, modelData).contains(RenderType.m_110466_())
            || model.getQuads(state, null, random, modelData, RenderType.m_110466_()).size() != 2)
            throw new IllegalStateException("Connected wall was not baked into two transparent exterior faces");
        // The glass item's tooltip must not carry the placement warning text, since placement is
        // supported.
        List<Component> tooltip = bridge.itemForBlock(key, 2).m_41651_(minecraft.f_91074_, TooltipFlag.f_256752_);
        if (tooltip.stream().anyMatch(line -> line.getString().contains("暂不能放置")))
            throw new IllegalStateException("Supported glass still has the placement warning");

        proof.put("wardedGlassConnectedTextures", connected);
        proof.put("wardedGlassTransparencyAndFaceCulling", true);
        proof.put("worldSpecialRenderSupport", rendering.supported());
    }

    /**
     * Finds the first displayed stack with the wooden-device key at metadata 8 and collects every
     * tab variant of it. Each variant's geometry must exist, use a standalone texture, fit the
     * slot and look different from the others; then the screen scrolls to it. Returns false when
     * the screen or stack is absent.
     */
    private boolean scrollToBannerVariants(Minecraft minecraft) {
        if (!(minecraft.f_91080_ instanceof CreativeModeInventoryScreen inventory)) return false;
        NonNullList<ItemStack> items = inventory.m_6262_().f_98639_;
        for (int i = 0; i < items.size(); i++) {
            LegacyClientData.Stack old = bridge.snapshot(items.get(i));
            if (old == null || !old.key().equals("Thaumcraft:blockWoodenDevice") || old.metadata() != 8) continue;
            List<LegacyClientData.Stack> variants = bridge.declarations().tabs().stream()
                .flatMap(tab -> tab.contents().stream())
                .filter(stack -> stack.key().equals(old.key()) && stack.metadata() == old.metadata()).toList();
            Set<List<LegacyVertexStream.Primitive>> distinct = new HashSet<>(); List<Map<String, Object>> boundsProof = new ArrayList<>();
            for (LegacyClientData.Stack variant : variants) {
                // Geometry is looked up under a key built from item key, metadata and tag, so
                // variants that differ only in NBT have separate entries.
                String key = LegacyContent.geometryKey(variant.key(), variant.metadata(), variant.tag());
                List<LegacyVertexStream.Primitive> geometry = bridge.pack().geometry().get(key);
                if (geometry == null || geometry.isEmpty()) throw new IllegalStateException("Missing banner variant geometry: " + key);
                if (geometry.stream().noneMatch(primitive -> primitive.texture().contains("textures/")))
                    throw new IllegalStateException("Banner lost its standalone model texture: " + key);
                // Each geometry goes into a set; equal primitive lists collapse, which the size
                // check on 401 detects.
                distinct.add(geometry); LegacyItemLayout.GuiFit fit = LegacyItemLayout.fitGui(geometry); LegacyItemLayout.Bounds bounds = fit.apply(LegacyItemLayout.guiBounds(geometry));
                // After GUI fitting the bounds must stay within ±0.5 with 1e-5 of slack, i.e.
                // inside one slot.
                if (bounds.minX() < -0.50001 || bounds.maxX() > 0.50001 || bounds.minY() < -0.50001 || bounds.maxY() > 0.50001)
                    throw new IllegalStateException("Banner overflows its inventory slot: " + key + " " + bounds);
                boundsProof.add(Map.of("tag", variant.tag(), "fit", fit, "bounds", bounds));
            }
            // Fails whenever two variants produced equal geometry, or the same variant appears
            // twice in the tabs.
            if (distinct.size() != variants.size()) throw new IllegalStateException("Banner variants share the same captured appearance");
            proof.put("bannerVariantsChecked", variants.size()); proof.put("bannerDistinctModels", distinct.size()); proof.put("bannerGuiBounds", boundsProof);
            // rows is the scrollable row count: ceil(n/9) - 5, at least 1. With 90 items that is
            // 10 - 5 = 5. An item at index 40 is on row 4, so the offset is (4 - 1) / 5 = 0.6,
            // which keeps one row above it in view.
            int rows = Math.max(1, (items.size() + 8) / 9 - 5); inventory.m_6262_().m_98642_(Math.min(1f, (float) Math.max(0, i / 9 - 1) / rows));
            // The cursor is moved to 0,0 of the window before the capture.
            GLFW.glfwSetCursorPos(minecraft.m_91268_().m_85439_(), 0, 0);
            return true;
        }
        return false;
    }

    /**
     * Scrolls the open creative screen to the first stack with the given legacy key. Returns false
     * when no creative screen is open or the key is absent, which stage 31 treats as skip this
     * entry.
     */
    private boolean scrollToItem(Minecraft minecraft, String key) {
        if (!(minecraft.f_91080_ instanceof CreativeModeInventoryScreen inventory)) return false;
        NonNullList<ItemStack> items = inventory.m_6262_().f_98639_;
        for (int i = 0; i < items.size(); i++) {
            LegacyClientData.Stack old = bridge.snapshot(items.get(i));
            if (old == null || !old.key().equals(key)) continue;
            int rows = Math.max(1, (items.size() + 8) / 9 - 5);
            // Unlike the banner scroll, the item's own row is used. With 90 items (rows = 5),
            // index 40 gives 4 / 5 = 0.8; min clamps to 1 for rows beyond the range.
            inventory.m_6262_().m_98642_(Math.min(1f, (float) (i / 9) / rows));
            return true;
        }
        return false;
    }

    /**
     * Checks tinting of two tagged item families, icon distinctness of the loot crate, and that
     * two translation keys read the same in host and legacy languages.
     */
    private void verifyStackRendering(Minecraft minecraft) throws Exception {
        for (String key : List.of("Thaumcraft:ItemEssence", "Thaumcraft:ItemWispEssence")) {
            Optional<LegacyContent.Item> declaration = bridge.declarations().items().stream().filter(item -> item.key().equals(key)).findFirst();
            // A family that is not declared is skipped, not failed.
            if (declaration.isEmpty()) continue;
            Set<Integer> colors = new HashSet<>(); int checked = 0;
            for (LegacyCreativeTabs.Tab tab : bridge.declarations().tabs()) for (LegacyClientData.Stack old : tab.contents()) {
                // Only tagged variants are compared, because the tag is what selects the colour.
                if (!old.key().equals(key) || old.tag().isEmpty()) continue;
                // The key ending in :ItemEssence is tinted on layer 1; the other family on layer
                // 0.
                ItemStack modern = bridge.mapStack(old); int pass = key.endsWith(":ItemEssence") ? 1 : 0;
                // Only the low 24 bits are compared, so differing alpha bytes do not count as a
                // change.
                int expected = bridge.services().items().itemColor(old, pass) & 0xffffff;
                int actual = minecraft.getItemColors().m_92676_(modern, pass) & 0xffffff;
                if (expected != actual) throw new IllegalStateException("NBT item tint changed: " + old);
                colors.add(actual); checked++;
                // For layer-1 items the model must have quads with tint indexes 0 and 1, and layer
                // 0 must colour as pure white 0xffffff so only the liquid layer is tinted.
                if (pass == 1) {
                    BakedModel model = minecraft.m_91291_().m_174264_(modern, minecraft.f_91073_, minecraft.f_91074_, 0);
                    Set<Integer> layers = model.m_213637_(null, null, RandomSource.m_216327_()).stream().map(quad -> quad.m_111305_()).collect(Collectors.toSet());
                    if (!layers.containsAll(Set.of(0, 1)) || (minecraft.getItemColors().m_92676_(modern, 0) & 0xffffff) != 0xffffff)
                        throw new IllegalStateException("Phial glass and liquid must use separate tint layers");
                }
            }
            // At least six distinct colours must appear across the tagged variants of a family.
            if (colors.size() < 6) throw new IllegalStateException("Aspect item variants lost their colors: " + key);
            proof.put(key + "Rendering", Map.of("variants", checked, "distinctColors", colors.size()));
        }
        Optional<LegacyContent.Block> crate = bridge.declarations().blocks().stream().filter(block -> block.key().equals("Thaumcraft:blockLootCrate")).findFirst();
        if (crate.isPresent()) {
            // The crate declaration must not use a block model, and metadata 0-2 must each give a
            // model that fails m_7539_ with its own sprite, i.e. 3 icons.
            if (crate.get().blockModel()) throw new IllegalStateException("Loot crate ignored original flat inventory renderer");
            Set<Object> icons = new HashSet<>();
            for (int meta = 0; meta < 3; meta++) {
                ItemStack stack = bridge.itemForBlock(crate.get().key(), meta); BakedModel model = minecraft.m_91291_().m_174264_(stack, minecraft.f_91073_, minecraft.f_91074_, 0);
                if (model.m_7539_()) throw new IllegalStateException("Loot crate became an invented cube inventory model");
                icons.add(model.m_6160_().m_245424_().m_246162_());
            }
            if (icons.size() != 3) throw new IllegalStateException("Loot crate variants share an inventory icon");
            proof.put("originalLootCrateIcons", icons.size());
        }
        // The legacy translation class is loaded from the bridge loader and its static lookup
        // called reflectively for each key.
        Class<?> translations = bridge.services().loader().loadClass("net.minecraft.util.StatCollector");
        for (String key : List.of("item.ItemEssence.1.name", "tc.aspect.unknown")) {
            String modern = I18n.m_118938_(key); String original = (String)
                translations.getMethod("func_74838_a", String.class).invoke(null, key);
            // Host I18n and the legacy lookup must return the same string for each key.
            if (!modern.equals(original)) throw new IllegalStateException("Legacy tooltip language differs from host: " + key + " = " + original);
        }
        proof.put("legacyTooltipLanguageSynchronized", true);
    }

    /**
     * Runs on the integrated server. It places and breaks one simple block and round-trips a
     * stack's NBT, then places every placeable block variant on a grid. It records tile checks and
     * builds the glass wall, then saves. It also creates proof, so any proof write must come after
     * this completes.
     */
    private void verifyServer() throws Exception {
        Minecraft minecraft = Minecraft.m_91087_(); IntegratedServer server = Objects.requireNonNull(minecraft.m_91092_());
        ServerLevel level = server.m_129783_(); ServerPlayer player = server.m_6846_().m_11314_().get(0);
        // Picks the first simple block whose metadata-0 item stack is not empty; there being none
        // fails the run.
        LegacyContent.Block selected = bridge.declarations().blocks().stream().filter(LegacyContent.Block::simple)
            .filter(candidate -> !bridge.itemForBlock(candidate.key(), 0).m_41619_()).findFirst()
            .orElseThrow(() -> new IllegalStateException("No ordinary legacy block to verify"));
        // The target sits 4 blocks along +x and +z from the player's block position.
        blockKey = selected.key(); itemKey = bridge.snapshot(bridge.itemForBlock(blockKey, 0)).key(); position = player.m_20183_().m_7918_(4, 0, 4);
        // Puts a support block below and clears the target so the placement starts from a known
        // state.
        level.m_46597_(position.m_7495_(), Blocks.f_50069_.m_49966_()); level.m_46597_(position, Blocks.f_50016_.m_49966_());
        // The hand holds 2 items. With f_35937_ false, the check below expects the count to fall
        // to 1.
        ItemStack placing = bridge.stack(itemKey, 0, 2, ""); player.m_21008_(InteractionHand.MAIN_HAND, placing);
        // Aims at the top face of the support block: its centre plus 0.5 in y, with side UP.
        player.m_150110_().f_35937_ = false; BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(position.m_7495_()).m_82520_(0, .5, 0), Direction.UP, position.m_7495_(), false);
        if (!placing.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit)).m_19077_()) throw new IllegalStateException("Actual BlockItem placement failed");
        // Placement must leave exactly 1 item, the bridged block and metadata 0.
        if (placing.m_41613_() != 1 || level.m_8055_(position).m_60734_() != bridge.blocks().get(blockKey) || level.m_8055_(position).m_61143_(ModernContentBridge.METADATA) != 0)
            throw new IllegalStateException("Placement lost identity/metadata/count");

        // The legacy World class and the old world bound to this level are used reflectively to
        // test synchronous read-after-write.
        LegacyWorlds worlds = bridge.services().worlds(); Object old = worlds.bound(level); Class<?> oldWorldType = bridge.services().loader().loadClass("net.minecraft.world.World");
        Object oldBlock = oldWorldType.getMethod("func_147439_a", int.class, int.class, int.class).invoke(old, position.m_123341_(), position.m_123342_(), position.m_123343_());
        Class<?> oldBlockType = bridge.services().loader().loadClass("net.minecraft.block.Block");
        // Writes metadata 5 with flag 3 through the old world; both old and host reads must return
        // 5 right away, with no tick between.
        oldWorldType.getMethod("func_147465_d", int.class, int.class, int.class, oldBlockType, int.class, int.class).invoke(old, position.m_123341_(), position.m_123342_(), position.m_123343_(), oldBlock, 5, 3);
        if (((Integer) oldWorldType.getMethod("func_72805_g", int.class, int.class, int.class).invoke(old, position.m_123341_(), position.m_123342_(), position.m_123343_())) != 5
            || level.m_8055_(position).m_61143_(ModernContentBridge.METADATA) != 5) throw new IllegalStateException("Old World read-after-write is inconsistent");
        // The old block object read back must be the same instance, not a new wrapper.
        if (oldWorldType.getMethod("func_147439_a", int.class, int.class, int.class).invoke(old, position.m_123341_(), position.m_123342_(), position.m_123343_()) != oldBlock)
            throw new IllegalStateException("Old Block identity changed across roundtrip");

        // Pick-block on the placed state must yield a bridged stack that keeps metadata 5.
        ItemStack picked = level.m_8055_(position).m_60734_().m_7397_(level, position, level.m_8055_(position));
        if (bridge.snapshot(picked) == null || ModernContentBridge.metadata(picked) != 5)
            throw new IllegalStateException("Pick block lost legacy metadata");
        // Breaking must succeed and every item entity within 2 blocks of the position must map to
        // a legacy stack.
        if (!level.m_46953_(position, true, player)) throw new IllegalStateException("Actual block break failed");
        List<ItemEntity> drops = level.m_45976_(ItemEntity.class, new AABB(position).m_82400_(2));
        if (drops.isEmpty() || drops.stream().anyMatch(drop -> bridge.snapshot(drop.m_32055_()) == null))
            throw new IllegalStateException("Original block drops were not mapped");
        // Puts the block back with metadata 5, the state that stage 6 checks after the reload.
        level.m_46597_(position, bridge.modernBlock(new HostWorldAccess.Block(blockKey, 5)));

        // Metadata 7, count 11 and tag {mfcl_probe:1} are saved into a CompoundTag and loaded
        // again; the snapshots before and after must be equal.
        ItemStack stack = bridge.stack(itemKey, 7, 11, "{mfcl_probe:1}"); ItemStack restored = ItemStack.m_41712_(stack.m_41739_(new CompoundTag()));
        if (!Objects.equals(bridge.snapshot(stack), bridge.snapshot(restored))) throw new IllegalStateException("Stack NBT roundtrip failed");
        // The reloaded stack is materialized as a legacy ItemStack, whose tag field must read the
        // integer mfcl_probe as 1.
        Object originalStack = bridge.services().items().materialize(bridge.snapshot(restored));
        Object originalTag = originalStack.getClass().getField("field_77990_d").get(originalStack);
        if ((Integer) originalTag.getClass().getMethod("func_74762_e", String.class).invoke(originalTag, "mfcl_probe") != 1)
            throw new IllegalStateException("Opaque legacy NBT did not materialize into an actual old ItemStack");
        player.m_150109_().m_6836_(0, stack); player.m_150110_().f_35937_ = true; server.m_195514_(false, true, true);
        // proof starts here, so earlier runs leave nothing behind and later client checks add to
        // this map.
        proof = new LinkedHashMap<>(); proof.put("blocksRegistered", bridge.blocks().size()); proof.put("itemsRegistered", bridge.items().size());
        proof.put("block", blockKey); proof.put("item", itemKey); proof.put("placement", true); proof.put("breakDrops", drops.stream().map(drop -> bridge.snapshot(drop.m_32055_()).key()).toList());
        proof.put("oldWorldSynchronous", true); proof.put("oldObjectIdentity", true); proof.put("stackNbtRoundTrip", true);
        proof.put("generatedPack", bridge.pack().directory().toString()); proof.put("actualOldStackNbt", true); proof.put("pickBlockMetadata", true);
        Map<String, Object> ordinaryDrops = new LinkedHashMap<>();
        for (LegacyContent.Block block : bridge.declarations().blocks()) {
            // Only simple blocks whose declared drops for metadata 0 are non-empty, using the
            // level's random source, are checked; each must drop only mapped stacks.
            if (block.simple() && !bridge.declarations().drops(block.key(), 0, level.f_46441_.m_188505_()).isEmpty()) {
                BlockState state = bridge.modernBlock(new HostWorldAccess.Block(block.key(), 0));
                // Drops are computed at the probe position with a null block entity for every such
                // block, without placing it.
                List<ItemStack> generated = Block.m_49869_(state, level, position, null);
                if (generated.isEmpty() || generated.stream().anyMatch(drop -> bridge.snapshot(drop) == null))
                    throw new IllegalStateException("Unmapped original drops for " + block.key());
                ordinaryDrops.put(block.key(), generated.stream().map(drop -> bridge.snapshot(drop).key()).toList());
            }
        }
        proof.put("ordinaryBlockDrops", ordinaryDrops);

        List<Map<String, Object>> placements = new ArrayList<>(); int index = 0;
        Class<?> oldInventory = bridge.services().loader().loadClass("net.minecraft.inventory.IInventory");
        Class<?> oldTileType = bridge.services().loader().loadClass("net.minecraft.tileentity.TileEntity");
        List<String> placementFailures = new ArrayList<>();
        List<String> restrictions = new ArrayList<>();
        for (LegacyContent.Block declaration : bridge.declarations().blocks()) {
            // The metadata values tried are the distinct metadata of all item variants that name
            // this block, each tried once.
            for (int requestedMetadata : bridge.declarations().items().stream().filter(entry -> declaration.key().equals(entry.blockKey()))
                    .flatMap(entry -> entry.variants().stream()).mapToInt(LegacyContent.Variant::metadata).distinct().toArray()) {
                // Variants that canPlace rejects are skipped and never counted.
                if (!ModernContentBridge.canPlace(declaration, requestedMetadata)) continue;
                try {
                    // Fixtures sit on a 12-column grid spaced 3 blocks apart from (-18, -18).
                    // Index 13, for example, gives column 1 and row 1, so x = -15 and z = -15.
                    BlockPos target = player.m_20183_().m_7918_(-18 + (index % 12) * 3, 0, -18 + (index / 12) * 3); index++;
                    // A target within 2 blocks of the player on both x and z shifts by (1,0,1); a
                    // target on the probe position is treated as an error.
                    if (Math.abs(target.m_123341_() - player.m_20185_()) < 2 && Math.abs(target.m_123343_() - player.m_20189_()) < 2)
                        target = target.m_7918_(1, 0, 1); if (target.equals(position)) throw new IllegalStateException("Placement fixtures overlap");
                    // Low metadata (0-3) of the plant block gets one of two special grounds,
                    // metadata 3 its own; everything else gets the usual support block.
                    BlockState ground = declaration.key().equals("Thaumcraft:blockCustomPlant") && requestedMetadata <= 3
                        ? (requestedMetadata == 3 ? Blocks.f_49992_ : Blocks.f_50440_).m_49966_() : Blocks.f_50069_.m_49966_();
                    // Metadata 12 of the metal device is placed on metadata 10 of the same block.
                    if (declaration.key().equals("Thaumcraft:blockMetalDevice") && requestedMetadata == 12)
                        ground = bridge.modernBlock(new HostWorldAccess.Block(declaration.key(), 10));
                    level.m_46597_(target.m_7495_(), ground); level.m_46597_(target, Blocks.f_50016_.m_49966_());
                    ItemStack item = bridge.itemForBlock(declaration.key(), requestedMetadata); if (item.m_41619_())
                        throw new IllegalStateException("No original block item for " + declaration.key()); item.m_41764_(2);
                    player.m_21008_(InteractionHand.MAIN_HAND, item); player.m_146922_(90.0f); player.m_150110_().f_35937_ = false;
                    BlockHitResult placeHit = new BlockHitResult(Vec3.m_82512_(target.m_7495_()).m_82520_(0, .5, 0), Direction.UP, target.m_7495_(), false);
                    InteractionResult result = item.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, placeHit));
                    // Both blocks named here must refuse placement: a failed result, the target
                    // still air and the count still 2. Each is logged as a restriction instead of
                    // a placement.
                    if (declaration.key().equals("Thaumcraft:blockManaPod") || declaration.key().equals("Thaumcraft:blockTaintFibres")) {
                        if (result.m_19077_() || !level.m_8055_(target).m_60795_() || item.m_41613_() != 2)
                            throw new IllegalStateException("Original biome placement restriction was bypassed: " + declaration.key());
                        restrictions.add(declaration.key() + "@" + requestedMetadata + ": original biome/support restriction"); continue;
                    }
                    // Every other fixture must succeed, produce the bridged block, and use up
                    // exactly one item.
                    if (!result.m_19077_() || level.m_8055_(target).m_60734_() != bridge.blocks().get(declaration.key()) || item.m_41613_() != 1)
                        throw new IllegalStateException("Original tile block could not be placed: " + declaration.key());
                    int metadata = level.m_8055_(target).m_61143_(ModernContentBridge.METADATA); String tileClass = "";
                    if (declaration.tileEntity()) {
                        // legacyOrNull may return null, in which case the tile checks below are
                        // skipped and only the placement is recorded.
                        LegacyBlockEntity envelope = (LegacyBlockEntity) level.m_7702_(target); Object original = envelope.legacyOrNull();
                        if (original != null) {
                            tileClass = original.getClass().getName();
                            // The old tile's cached metadata must agree with the host block state.
                            if ((Integer)oldTileType.getMethod("func_145832_p").invoke(original) != metadata)
                                throw new IllegalStateException("Original tile cached metadata disagrees with host block state: " + declaration.key());
                            // The placer name is checked only where the old tile has
                            // getPlacerName; NoSuchMethodException just skips the check.
                            try { Object owner = original.getClass().getMethod("getPlacerName").invoke(original);
                                if (!player.m_7755_().getString().equals(owner))
                                    throw new IllegalStateException("Original placement callback lost the player name: " + declaration.key()); }
                            catch (NoSuchMethodException ignored) { }
                            // The warded glass, metadata 2, must carry the placing player's name
                            // in its owner field.
                            if (declaration.key().equals("Thaumcraft:blockCosmeticOpaque") && requestedMetadata == 2
                                && !player.m_7755_().getString().equals(original.getClass().getField("owner").get(original)))
                                throw new IllegalStateException("Warded glass lost its original owner");
                            // Looking the tile up through the old world must return this same
                            // object, and the envelope must still return it too.
                            Object throughWorld = old.getClass().getMethod("func_147438_o", int.class, int.class, int.class)
                                .invoke(old, target.m_123341_(), target.m_123342_(), target.m_123343_());
                            if (original != throughWorld || envelope.legacy() != original)
                                throw new IllegalStateException("Original tile identity was not stable");
                            // For the box block with inventory slots, slot 0 gets a stack tagged
                            // mfcl_inventory. The computed block drops must carry that tag,
                            // proving tile inventory reaches the drops.
                            if (declaration.key().equals("Thaumcraft:blockMagicBox") && oldInventory.isInstance(original)
                                && (Integer) oldInventory.getMethod("func_70302_i_").invoke(original) > 0) {
                                Object content = bridge.services().items().materialize(new LegacyClientData.Stack(itemKey, 2, 3, "", "{mfcl_inventory:1}"));
                                oldInventory.getMethod("func_70299_a", int.class, bridge.services().loader().loadClass("net.minecraft.item.ItemStack"))
                                    .invoke(original, 0, content);
                                List<ItemStack> dropStacks = Block.m_49869_(level.m_8055_(target), level, target, envelope);
                                if (dropStacks.stream().noneMatch(drop -> bridge.snapshot(drop) != null
                                    && bridge.snapshot(drop).tag().contains("mfcl_inventory")))
                                    throw new IllegalStateException("Original tile inventory NBT missing from block drops: " + declaration.key());
                            }
                            // func_70296_d is called on the tile before it is saved; the saved
                            // bytes and the object itself become the TileCheck reference.
                            oldTileType.getMethod("func_70296_d").invoke(original);
                            tileChecks.add(new TileCheck(declaration.key(), target, metadata, bridge.services().tiles().save(original), original));
                        }
                    }
                    placements.add(Map.of("key", declaration.key(), "metadata", metadata, "oldTileClass", tileClass));
                } catch (Exception failure) {
                    // Only the innermost cause is recorded, so reflection wrappers do not hide the
                    // real error. The loop then goes on, to report every failing fixture at once.
                    Throwable cause = failure; while (cause.getCause() != null) cause = cause.getCause();
                    placementFailures.add(declaration.key() + "@" + requestedMetadata + ": " + cause);
                    LogUtils.getLogger().error("MFCL placement fixture failed: {}@{}", declaration.key(), requestedMetadata, failure);
                }
            }
        }
        // Any collected failure ends the check, listing every key and metadata that failed.
        if (!placementFailures.isEmpty()) throw new IllegalStateException("Placement failures: " + placementFailures);
        if (bridge.blockRendering().supports("Thaumcraft:blockCosmeticOpaque", 2)) {
            // The wall centre sits at (-5, +1, +24) from the player, away from the placement grid.
            glassPosition = player.m_20183_().m_7918_(-5, 1, 24); BlockState glass = bridge.modernBlock(new HostWorldAccess.Block("Thaumcraft:blockCosmeticOpaque", 2));
            // A 3x3 wall of glass in one z-plane, so its centre has glass on all four sides.
            for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) level.m_46597_(glassPosition.m_7918_(x, y, 0), glass);
            // A 5x3 backdrop two blocks behind; the parity of x + y picks between two blocks,
            // giving a checkerboard. Negative odd sums give -1, not 0, so they also take the
            // second block.
            for (int x = -2; x <= 2; x++) for (int y = -1; y <= 1; y++) level.m_46597_(glassPosition.m_7918_(x, y, 2),
                ((x + y) % 2 == 0 ? Blocks.f_50543_ : Blocks.f_50501_).m_49966_());
            // The glass collision shape must pass Block.m_49916_, the full-cube check named in the
            // error.
            if (!Block.m_49916_(glass.m_60812_(level, glassPosition)))
                throw new IllegalStateException("Warded glass collision is not a full cube");
            proof.put("wardedGlassCollision", true);
        }
        // Runs this sequence again so the save taken for the reload includes every fixture and the
        // glass wall.
        player.m_150109_().m_6836_(0, stack); player.m_150110_().f_35937_ = true; server.m_195514_(false, true, true);
        proof.put("allSupportedBlockPlacements", placements); proof.put("originalTilesPersisted", tileChecks.size());
        proof.put("originalPlacementRestrictions", restrictions); proof.put("tileCachedMetadataAndPlacer", true);
    }
}
