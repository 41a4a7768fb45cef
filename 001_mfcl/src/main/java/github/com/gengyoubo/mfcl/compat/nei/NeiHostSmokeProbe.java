/*
 * Runs a scripted client smoke test as a state machine advanced once per client tick, using static
 * fields that persist between ticks. When the mfcl.test.neiUiSmoke property is false it only waits
 * for the title screen, logs a pass and calls m_91395_. Otherwise stage 0 either opens the NEI
 * browser over the title screen (stages 1–4), or creates a world (stage 10) and then runs the
 * browser steps or, with the GUI bridge enabled, reflective clicks, scrolls and typing on NEI's
 * LayoutManager widgets (stages 20–31) before disconnecting. Any thrown failure ends the run with
 * a FAIL log line.
 */
package github.com.gengyoubo.mfcl.compat.nei;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyGuiGraphics;
import github.com.gengyoubo.mfcl.bridge.LegacyScreens;
import github.com.gengyoubo.mfcl.client.ClientContainerBridge;
import github.com.gengyoubo.mfcl.client.ModernRecipeProjection;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/** Integration smoke test driving the embedded original NEI through the host client's screens. */
public final class NeiHostSmokeProbe {
    /**
     * Set once the run has passed or failed; every later tick then returns at once, so exactly one
     * pass or fail line is logged.
     */
    private static boolean completed;
    /**
     * Current step of the script. Each branch below matches one value and sets the next, so the
     * numbers give the path rather than the order of the branches.
     */
    private static int stage;
    /**
     * Used two ways: the bridge stages count matching ticks (reset to 0, then pre-incremented),
     * while stages 2 and 3 store the browser's renderedFrames as a baseline.
     */
    private static int frames;
    /**
     * Set from the screenshot callbacks and polled by the tick. It is volatile so a write made on
     * another thread becomes visible to the polling tick.
     */
    private static volatile boolean screenshotSaved;
    /**
     * Browser opened in stage 0 or by the inventory button. Stages 1–4 read it and assume it is
     * non-null.
     */
    private static NeiClientUi.Browser browser;

    private NeiHostSmokeProbe() {
    }

    /**
     * Must be called for the probe to run at all; nothing in the class registers the listener
     * itself.
     */
    public static void install() {
        MinecraftForge.EVENT_BUS.addListener(NeiHostSmokeProbe::tick);
    }

    private static void tick(TickEvent.ClientTickEvent event) {
        // Filtering to the END phase runs each stage at most once per client tick; the completed
        // check stops the script after its final log line.
        if (completed || event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Boolean.getBoolean is true only when the system property holds the text "true"; a
        // missing property selects the title-screen-only check.
        if (!Boolean.getBoolean("mfcl.test.neiUiSmoke")) {
            if (minecraft.f_91080_ instanceof TitleScreen) {
                completed = true;
                LogUtils.getLogger().info("MFCL_HOST_SMOKE_PASS: Forge 1.20.1 reached the title screen; legacy gameplay is not validated");
                Minecraft.m_91087_().m_91395_();
            }
            return;
        }
        try {
            // Starts only from the title screen while m_91092_() is null, and only while stage is
            // still 0.
            if (stage == 0 && minecraft.f_91080_ instanceof TitleScreen && minecraft.m_91092_() == null) {
                // Fails fast with a clear message when no backend is active, before any world or
                // screen is created.
                NeiBackend backend = Objects.requireNonNull(NeiClientUi.activeBackend(), "Embedded NEI data bridge did not start");
                if (Boolean.getBoolean("mfcl.test.neiWorldSmoke")) {
                    // Stage is advanced before world creation starts, so this branch cannot run
                    // twice even though the world loads over several ticks.
                    stage = 10;
                    LevelSettings settings = new LevelSettings(
                            "MFCL NEI verification",
                            GameType.SURVIVAL,
                            false,
                            Difficulty.PEACEFUL,
                            true,
                            new GameRules(),
                            WorldDataConfiguration.f_244649_);
                    // Both option values are set to 2 before the world is created.
                    minecraft.f_91066_.m_231984_().m_231514_(2);
                    minecraft.f_91066_.m_232001_().m_231514_(2);
                    // The timestamp in the folder name gives each run a fresh world; the seed is
                    // fixed at 42.
                    minecraft.m_231466_().m_233157_(
                            "mfcl-nei-smoke-" + System.currentTimeMillis(),
                            settings,
                            new WorldOptions(42L, false, false),
                            access -> access.m_175515_(Registries.f_256729_)
                                    .m_246971_(WorldPresets.f_226438_)
                                    .m_203334_()
                                    .m_247748_());
                } else {
                    // The title screen is passed as the browser's parent, which stage 4 later
                    // checks it returns to.
                    browser = new NeiClientUi.Browser(minecraft.f_91080_, backend);
                    minecraft.m_91152_(browser);
                    stage = 1;
                    frames = 0;
                }
            } else if (stage == 10 && minecraft.f_91074_ != null && minecraft.f_91073_ != null && minecraft.f_91080_ == null) {
                // Requires at least one projected recipe; a null result or a count of 0 both fail
                // here.
                if (ModernRecipeProjection.lastResult() == null
                        || ModernRecipeProjection.lastResult().projected() == 0) {
                    throw new IllegalStateException("Modern recipe sync did not reach the original NEI handlers");
                }
                InventoryScreen inventory = new InventoryScreen(minecraft.f_91074_);
                minecraft.m_91152_(inventory);
                if (LegacyScreens.guiBridgeEnabled()) {
                    // LayoutManager is looked up through the backend's own class loader and its
                    // static searchField is read reflectively. The mouse event is posted at the
                    // field's x+4, y+4 with button 1.
                    Object searchField = NeiClientUi.activeBackend().data().loader()
                            .loadClass("codechicken.nei.LayoutManager").getField("searchField").get(null);
                    MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(
                            minecraft.f_91080_,
                            searchField.getClass().getField("x").getInt(searchField) + 4,
                            searchField.getClass().getField("y").getInt(searchField) + 4,
                            1));
                    // The bridge path returns here and skips the inventory-button check below.
                    stage = 20;
                    frames = 0;
                    return;
                }
                // Finds the first child Button whose message text is exactly "NEI"; a renamed or
                // missing button throws.
                Button neiButton = inventory.m_6702_().stream()
                        .filter(child -> child instanceof Button button && button.m_6035_().getString().equals("NEI"))
                        .map(child -> (Button) child)
                        .findFirst()
                        .orElseThrow(() -> new IllegalStateException("Inventory NEI button missing"));
                // Pressing the button must replace the current screen with a Browser at once,
                // which the next check verifies.
                neiButton.m_5691_();
                if (!(minecraft.f_91080_ instanceof NeiClientUi.Browser opened)) {
                    throw new IllegalStateException("Inventory button did not open NEI");
                }
                browser = opened;
                stage = 1;
                frames = 0;
            } else if (stage == 20 && ++frames > 8) {
                List<LegacyGuiGraphics.Command> captured =
                        ClientContainerBridge.active().commands(minecraft.f_91080_);
                // The overlay must have drawn at least one item and at least one text command
                // through the bridge; either missing fails.
                if (captured.stream().noneMatch(LegacyGuiGraphics.Item.class::isInstance)
                        || captured.stream().noneMatch(LegacyGuiGraphics.Text.class::isInstance)) {
                    throw new IllegalStateException("Original NEI did not draw through generic container bridge");
                }
                LogUtils.getLogger().info("MFCL_ORIGINAL_NEI_GUI_DRAW_PASS: {} captured commands on actual host inventory",
                        captured.size());
                // Saved asynchronously; stage 21 waits for the callback to set screenshotSaved
                // before clicking.
                Screenshot.m_92295_(minecraft.f_91069_,
                        "mfcl-original-nei-overlay.png", minecraft.m_91385_(), component -> screenshotSaved = true);
                stage = 21;
            } else if (stage == 21 && screenshotSaved) {
                Object next = NeiClientUi.activeBackend().data().loader()
                        .loadClass("codechicken.nei.LayoutManager")
                        .getField("next").get(null);
                // Clicks 4 pixels inside the widget's top-left corner so the point falls inside
                // it; for a widget at (100, 20) the click lands at (104, 24).
                int nextX = next.getClass().getField("x").getInt(next) + 4;
                int nextY = next.getClass().getField("y").getInt(next) + 4;
                // Press and release are both posted with button 0, so the release completes the
                // click on the next-page widget.
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(
                        minecraft.f_91080_, nextX, nextY, 0));
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(
                        minecraft.f_91080_, nextX, nextY, 0));
                stage = 30;
                frames = 0;
            } else if (stage == 30 && ++frames > 8) {
                Object itemPanel = NeiClientUi.activeBackend().data().loader()
                        .loadClass("codechicken.nei.LayoutManager").getField("itemPanel").get(null);
                // getPage is invoked reflectively and its result boxed; a null or any value other
                // than 2 fails the check.
                if (!Integer.valueOf(2).equals(itemPanel.getClass().getMethod("getPage").invoke(itemPanel))) {
                    throw new IllegalStateException("Original next-page button failed");
                }
                // A scroll of 1.0 over the item panel must move it back from page 2 to page 1,
                // which stage 31 verifies.
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(
                        minecraft.f_91080_,
                        itemPanel.getClass().getField("x").getInt(itemPanel) + 4,
                        itemPanel.getClass().getField("y").getInt(itemPanel) + 4,
                        1.0));
                stage = 31;
                frames = 0;
            } else if (stage == 31 && ++frames > 8) {
                Object itemPanel = NeiClientUi.activeBackend().data().loader()
                        .loadClass("codechicken.nei.LayoutManager").getField("itemPanel").get(null);
                if (!Integer.valueOf(1).equals(itemPanel.getClass().getMethod("getPage").invoke(itemPanel))) {
                    throw new IllegalStateException("Original item-panel wheel paging failed");
                }
                // The returned commands are discarded here; only the call itself is made.
                ClientContainerBridge.active().commands(minecraft.f_91080_);
                LogUtils.getLogger().info("MFCL_ORIGINAL_NEI_GUI_PAGING_PASS");
                Object searchField = NeiClientUi.activeBackend().data().loader()
                        .loadClass("codechicken.nei.LayoutManager").getField("searchField").get(null);
                int searchX = searchField.getClass().getField("x").getInt(searchField) + 4;
                int searchY = searchField.getClass().getField("y").getInt(searchField) + 4;
                // The right-click on the search field precedes the typed characters sent to the
                // field below.
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(
                        minecraft.f_91080_, searchX, searchY, 1));
                // Each character is posted as its own typed-character event, in the order of the
                // word.
                for (char character : "crafting".toCharArray()) {
                    MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(minecraft.f_91080_, character, 0));
                }
                Object searchText = searchField.getClass().getMethod("text").invoke(searchField);
                // The text must match exactly; any dropped or extra character fails the stage.
                if (!searchText.equals("crafting")) {
                    throw new IllegalStateException("Original search field did not receive host input");
                }
                stage = 22;
                frames = 0;
            } else if (stage == 22 && ++frames > 12) {
                List<LegacyGuiGraphics.Command> commands =
                        ClientContainerBridge.active().commands(minecraft.f_91080_);
                long itemCount = commands.stream().filter(LegacyGuiGraphics.Item.class::isInstance).count();
                // More than 4 drawn items after typing "crafting" counts as no filtering; 4 or
                // fewer passes.
                if (itemCount > 4) throw new IllegalStateException("Original item panel did not filter");
                LogUtils.getLogger().info(
                        "MFCL_ORIGINAL_NEI_GUI_SEARCH_PASS: original search field and item panel filtered through host input events");
                // Overlay items are skipped so the hover and later clicks target a real panel
                // stack; orElseThrow fails if none is drawn.
                LegacyGuiGraphics.Item stack = commands.stream()
                        .filter(LegacyGuiGraphics.Item.class::isInstance)
                        .map(LegacyGuiGraphics.Item.class::cast)
                        .filter(item -> !item.overlay())
                        .findFirst()
                        .orElseThrow();
                GuiGraphics tooltipGraphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
                // Draws the screen once with the mouse at stack x+14, y+14, inside the stack's
                // slot, so a tooltip is rendered into tooltipGraphics before it is flushed.
                ForgeHooksClient.drawScreen(minecraft.f_91080_, tooltipGraphics,
                        stack.x() + 14, stack.y() + 14, 0.0f);
                tooltipGraphics.m_280262_();
                // Tracks only the most recent DepthTest: [DepthTest(false), Text] sets
                // tooltipDrawn, while [DepthTest(false), DepthTest(true), Text] does not.
                boolean disabledDepthBeforeText = false;
                boolean tooltipDrawn = false;
                for (LegacyGuiGraphics.Command command : ClientContainerBridge.active().commands(minecraft.f_91080_)) {
                    if (command instanceof LegacyGuiGraphics.DepthTest depth) {
                        disabledDepthBeforeText = !depth.enabled();
                    } else if (disabledDepthBeforeText && command instanceof LegacyGuiGraphics.Text) {
                        tooltipDrawn = true;
                    }
                }
                if (!tooltipDrawn) throw new IllegalStateException("Original item tooltip did not preserve disabled depth testing");
                // Captured synchronously and closed by try-with-resources; the file goes into the
                // screenshots folder under f_91069_.
                try (NativeImage tooltipShot = Screenshot.m_92279_(minecraft.m_91385_())) {
                    tooltipShot.m_85066_(minecraft.f_91069_.toPath()
                            .resolve("screenshots/mfcl-original-nei-tooltip.png"));
                }
                LogUtils.getLogger().info("MFCL_ORIGINAL_NEI_TOOLTIP_DEPTH_PASS");
                // A left click on the same stack opens its recipe page, checked in stage 24.
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(
                        minecraft.f_91080_, stack.x() + 4, stack.y() + 4, 0));
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(
                        minecraft.f_91080_, stack.x() + 4, stack.y() + 4, 0));
                stage = 24;
                frames = 0;
            } else if (stage == 24 && ++frames > 10) {
                ClientContainerBridge bridge = ClientContainerBridge.active();
                Object recipe = bridge.legacyScreen(minecraft.f_91080_);
                // The screen the bridge wraps must be NEI's crafting recipe GUI, compared by class
                // name only.
                if (!recipe.getClass().getName().equals("codechicken.nei.recipe.GuiCraftingRecipe")) {
                    throw new IllegalStateException("Original recipe page was not opened: " + recipe.getClass());
                }
                // The host screen must report false from m_7043_ while the recipe page is shown.
                if (minecraft.f_91080_.m_7043_()) {
                    throw new IllegalStateException("Old container pause policy was not preserved");
                }
                List<LegacyGuiGraphics.Command> commands = bridge.commands(minecraft.f_91080_);
                if (commands.isEmpty()) throw new IllegalStateException("Original recipe page did not draw");
                LogUtils.getLogger().info("MFCL_ORIGINAL_NEI_RECIPE_GUI_PASS: actual {} rendered {} commands",
                        recipe.getClass().getName(), commands.size());
                // The flag is still true from the stage 20 screenshot; clearing it keeps stage 25
                // from running before this new screenshot is saved.
                screenshotSaved = false;
                Screenshot.m_92295_(minecraft.f_91069_,
                        "mfcl-original-nei-recipe.png", minecraft.m_91385_(), component -> screenshotSaved = true);
                stage = 25;
            } else if (stage == 25 && screenshotSaved) {
                // ESC is sent directly to the current screen's key handler rather than through an
                // event.
                minecraft.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                stage = 26;
                frames = 0;
            } else if (stage == 26 && ++frames > 8) {
                if (!(minecraft.f_91080_ instanceof InventoryScreen)) {
                    throw new IllegalStateException("Original recipe ESC did not return to host inventory");
                }
                // Picks the first non-overlay item again on the restored inventory; right-clicking
                // it with button 1 should open the usage page.
                LegacyGuiGraphics.Item usageStack = ClientContainerBridge.active().commands(minecraft.f_91080_).stream()
                        .filter(LegacyGuiGraphics.Item.class::isInstance)
                        .map(LegacyGuiGraphics.Item.class::cast)
                        .filter(item -> !item.overlay())
                        .findFirst()
                        .orElseThrow();
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(
                        minecraft.f_91080_, usageStack.x() + 4, usageStack.y() + 4, 1));
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(
                        minecraft.f_91080_, usageStack.x() + 4, usageStack.y() + 4, 1));
                stage = 27;
                frames = 0;
            } else if (stage == 27 && ++frames > 8) {
                ClientContainerBridge bridge = ClientContainerBridge.active();
                Object usage = bridge.legacyScreen(minecraft.f_91080_);
                // Fails if the wrapped screen is not the usage GUI or if it drew no commands.
                if (!usage.getClass().getName().equals("codechicken.nei.recipe.GuiUsageRecipe")
                        || bridge.commands(minecraft.f_91080_).isEmpty()) {
                    throw new IllegalStateException("Original usage GUI did not open and render");
                }
                LogUtils.getLogger().info("MFCL_ORIGINAL_NEI_USAGE_GUI_PASS");
                minecraft.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                stage = 28;
                frames = 0;
            } else if (stage == 28 && ++frames > 8) {
                if (!(minecraft.f_91080_ instanceof InventoryScreen)) {
                    throw new IllegalStateException("Original usage ESC did not return to inventory");
                }
                // Re-initialises the screen with its current width and height, so stage 29 can
                // check that drawing still works afterwards.
                minecraft.f_91080_.m_6574_(minecraft, minecraft.f_91080_.f_96543_, minecraft.f_91080_.f_96544_);
                stage = 29;
                frames = 0;
            } else if (stage == 29 && ++frames > 8) {
                if (ClientContainerBridge.active().commands(minecraft.f_91080_).isEmpty()) {
                    throw new IllegalStateException("Original GUI did not survive resize");
                }
                // Disconnects and shows a new title screen; stage 23 waits until m_91092_() is
                // null before passing.
                minecraft.f_91073_.m_7462_();
                minecraft.m_91399_();
                minecraft.m_91152_(new TitleScreen());
                stage = 23;
            } else if (stage == 23 && minecraft.m_91092_() == null
                    && minecraft.f_91080_ instanceof TitleScreen) {
                LogUtils.getLogger().info("MFCL_ORIGINAL_NEI_GUI_SMOKE_PASS");
                completed = true;
                minecraft.m_91395_();
            } else if (stage == 1 && browser.renderedFrames > 3) {
                browser.smokeSearch();
                stage = 2;
                // frames now holds the browser's render count, so stage 2 waits for 3 further
                // rendered frames rather than ticks.
                frames = browser.renderedFrames;
            } else if (stage == 2 && browser.renderedFrames > frames + 3) {
                // Clicks recipe, then usage, then recipe again; only the first two call counts are
                // logged.
                int recipeCalls = browser.smokeRecipeClick(false);
                int usageCalls = browser.smokeRecipeClick(true);
                browser.smokeRecipeClick(false);
                LogUtils.getLogger().info(
                        "MFCL_NEI_QUERY_SMOKE_PASS: original NEI search, recipe and usage callbacks: recipes={} usages={}",
                        recipeCalls, usageCalls);
                stage = 3;
                frames = browser.renderedFrames;
            } else if (stage == 3 && browser.renderedFrames > frames + 3) {
                Screenshot.m_92295_(minecraft.f_91069_,
                        "mfcl-nei-smoke.png", minecraft.m_91385_(), component -> screenshotSaved = true);
                stage = 4;
            } else if (stage == 4 && screenshotSaved) {
                // Closing the browser returns to its parent: the inventory in world mode, the
                // title screen otherwise.
                browser.m_7379_();
                // The property is read again here to pick which parent screen to expect.
                if (Boolean.getBoolean("mfcl.test.neiWorldSmoke")) {
                    if (!(minecraft.f_91080_ instanceof InventoryScreen)) {
                        throw new IllegalStateException("NEI did not return to the real inventory");
                    }
                    minecraft.f_91073_.m_7462_();
                    minecraft.m_91399_();
                    minecraft.m_91152_(new TitleScreen());
                    stage = 11;
                } else {
                    if (!(minecraft.f_91080_ instanceof TitleScreen)) {
                        throw new IllegalStateException("NEI browser did not return to its parent screen");
                    }
                    LogUtils.getLogger().info("MFCL_NEI_UI_SMOKE_PASS: embedded original NEI data, "
                            + "rendered browser, recipe/usage clicks and screen return; no world session was tested");
                    completed = true;
                    minecraft.m_91395_();
                }
            } else if (stage == 11 && minecraft.m_91092_() == null
                    && minecraft.f_91080_ instanceof TitleScreen) {
                LogUtils.getLogger().info("MFCL_NEI_WORLD_SMOKE_PASS: real world join, host recipe sync, inventory NEI button, "
                        + "search, recipe/usage clicks, return and world disconnect");
                completed = true;
                minecraft.m_91395_();
            }
        } catch (Throwable failure) {
            completed = true;
            LogUtils.getLogger().error("MFCL_NEI_UI_SMOKE_FAIL", failure);
            minecraft.m_91395_();
        }
    }
}
