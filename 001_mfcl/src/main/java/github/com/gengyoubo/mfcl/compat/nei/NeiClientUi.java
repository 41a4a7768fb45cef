/*
 * Installs an in-game item and recipe browser over legacy NEI data and defines the Browser screen
 * that shows it. install stores the backend and screen bridge in static fields and passes the
 * backend's data to ModernRecipeProjection. Unless the legacy GUI bridge is enabled, it also
 * registers Forge listeners that put an NEI button and a key shortcut on container screens.
 * Browser searches the backend as the search text changes and lays the results out in a paged
 * grid. Each drawn cell is recorded as a Hit, so mouse and key handlers can map a position back to
 * a stack and query its recipes or uses. A LegacyScreens session lives as long as the Browser,
 * which forwards size, clicks and typed characters to it and closes it on exit.
 */
package github.com.gengyoubo.mfcl.compat.nei;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyScreens;
import github.com.gengyoubo.mfcl.client.ModernItemMapping;
import github.com.gengyoubo.mfcl.client.ModernRecipeProjection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

public final class NeiClientUi {
    /**
     * Null until install runs; Browser reads activeScreens, not a constructor argument, so install
     * must come before any Browser is initialised.
     */
    private static NeiBackend activeBackend;
    private static LegacyScreens activeScreens;

    static NeiBackend activeBackend() {
        return activeBackend;
    }

    private NeiClientUi() {
    }

    /**
     * Each call that gets past the bridge check adds another pair of listeners, so repeated calls
     * stack buttons and key handlers.
     */
    public static void install(NeiBackend backend, LegacyScreens screens) {
        activeBackend = backend;
        activeScreens = screens;
        // Runs before the bridge check, so the recipe projection is installed even when no
        // listeners are added.
        ModernRecipeProjection.install(backend.data());
        if (LegacyScreens.guiBridgeEnabled()) {
            return;
        }
        MinecraftForge.EVENT_BUS.addListener((ScreenEvent.Init.Post event) -> {
            Screen current = event.getScreen();
            // Only container screens get the button; the lambda captures this call's backend, not
            // the static field.
            if (current instanceof AbstractContainerScreen<?> screen) {
                event.addListener(Button.m_253074_(Component.m_237113_("NEI"), button ->
                                Minecraft.m_91087_().m_91152_(new Browser(screen, backend)))
                        .m_252987_(4, 4, 34, 20).m_253136_());
            }
        });
        // Ctrl+O opens the browser from any container screen
        MinecraftForge.EVENT_BUS.addListener((ScreenEvent.KeyPressed.Pre event) -> {
            if (event.getScreen() instanceof AbstractContainerScreen && event.getKeyCode() == GLFW.GLFW_KEY_O
                    && Screen.m_96637_()) {
                Minecraft.m_91087_().m_91152_(new Browser(event.getScreen(), backend));
                // Cancelling keeps the key from also reaching the container screen.
                event.setCanceled(true);
            }
        });
    }

    public static final class Browser extends Screen {
        private final Screen parent;
        private final NeiBackend backend;
        private List<LegacyClientData.Stack> entries = List.of();
        private List<LegacyClientData.Recipe> recipes = List.of();
        /**
         * Rebuilt on every frame by drawStack, so input handlers always test against the layout of
         * the last rendered frame.
         */
        private final List<Hit> hits = new ArrayList<>();
        private EditBox search;
        /**
         * Survives re-initialisation, so the search text is restored after a resize.
         */
        private String expression = "";
        private String error = "";
        /**
         * page indexes grid pages; recipePage indexes recipes, with one recipe shown per page.
         */
        private int page, recipePage;
        private boolean usages; private LegacyClientData.Stack selected;
        private LegacyScreens.Session legacyScreen;
        int renderedFrames;

        /**
         * Bounds are half-open over an 18-pixel cell: a hit at x=10 covers 10 up to but not
         * including 28.
         */
        private record Hit(int x, int y, LegacyClientData.Stack stack) {
            boolean contains(double mx, double my) { return mx >= x && mx < x + 18 && my >= y && my < y + 18; }
        }

        public Browser(Screen parent, NeiBackend backend) {
            super(Component.m_237113_("NEI · 1.7.10"));
            this.parent = parent;
            this.backend = backend;
        }

        /**
         * Runs on first show and again on each resize: the first run opens the default legacy
         * session, later runs resize it, and all widgets are rebuilt each time.
         */
        @Override protected void m_7856_() {
            try {
                if (legacyScreen == null) {
                    legacyScreen = activeScreens.openDefault(f_96543_, f_96544_);
                } else {
                    legacyScreen.resize(f_96543_, f_96544_);
                }
            } catch (Exception failure) {
                throw new IllegalStateException("Legacy GuiScreen initialization failed", failure);
            }
            search = m_142416_(new EditBox(f_96547_, 10, 25, Math.max(100, f_96543_ / 2 - 20), 20, Component.m_237113_("Search")));
            search.m_94199_(256); search.m_94144_(expression);
            // Every edit resets the grid to page 0 and searches again.
            search.m_94151_(text -> { expression = text; page = 0; refresh(); });
            m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> recipePage = Math.max(0, recipePage - 1))
                    .m_252987_(f_96543_ - 62, f_96544_ - 28, 24, 20).m_253136_());
            // With no recipes the upper bound is max(0, -1) = 0, so the index stays at 0.
            m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> recipePage = Math.min(Math.max(0, recipes.size() - 1), recipePage + 1))
                    .m_252987_(f_96543_ - 34, f_96544_ - 28, 24, 20).m_253136_());
            refresh();
        }

        private void refresh() {
            // On failure the message is kept for display and the grid empties.
            try { entries = backend.search(expression); error = ""; } catch (Exception failure) { error = failure.toString(); entries = List.of(); }
        }

        /**
         * Half the width minus a 20-pixel margin, divided by the 20-pixel cell pitch: width 480
         * gives (240-20)/20 = 11 columns. Height 360 gives (360-85)/20 = 13 rows.
         */
        private int columns() { return Math.max(1, (f_96543_ / 2 - 20) / 20); }
        private int rows() { return Math.max(1, (f_96544_ - 85) / 20); }

        private void query(LegacyClientData.Stack stack, boolean usages) {
            try {
                // With a world loaded but no projected recipes, the query is refused; on any
                // failure the old recipes are cleared but selected keeps its previous value.
                if (f_96541_.f_91073_ != null && ModernRecipeProjection.lastResult() == null)
                    throw new IllegalStateException("Current world's recipes are unavailable");
                recipes = backend.recipes(stack, usages); selected = stack; this.usages = usages; recipePage = 0; error = "";
            } catch (Exception failure) { error = failure.toString(); recipes = List.of(); }
        }

        @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderedFrames++;
            m_280273_(graphics); hits.clear();
            graphics.m_280430_(f_96547_, f_96539_, 10, 9, 0xffffff);
            graphics.m_280488_(f_96547_, "R: recipes   U: uses   Esc: back", f_96543_ / 2 + 8, 9, 0xccccCC);
            // With 150 entries and 143 per page, maxPage = 149/143 = 1 (two pages); with no
            // entries, -1/143 truncates to 0. Clamping page handles a result list that shrank.
            int perPage = columns() * rows(), maxPage = Math.max(0, (entries.size() - 1) / perPage); page = Math.min(page, maxPage);
            for (int i = page * perPage; i < Math.min(entries.size(), (page + 1) * perPage); i++) {
                // Cell 12 with 11 columns is column 1, row 1, drawn at x=30, y=73.
                int cell = i - page * perPage; drawStack(graphics, entries.get(i), 10 + cell % columns() * 20, 53 + cell / columns() * 20);
            }
            graphics.m_280488_(f_96547_, entries.size() + " items   " + (page + 1) + "/" + (maxPage + 1), 10, f_96544_ - 22, 0xaaaaAA);

            if (selected != null) {
                int x = f_96543_ / 2 + 8, y = 38; graphics.m_280488_(f_96547_, f_96547_.m_92834_(selected.name(), f_96543_ / 2 - 20), x, y, 0xffffff);
                graphics.m_280488_(f_96547_, (usages ? "Uses: " : "Recipes: ") + recipes.size(), x, y + 15, 0xaaaaAA);
                if (!recipes.isEmpty()) {
                    // recipePage stays in range because query resets it to 0 and the arrow buttons
                    // clamp it.
                    LegacyClientData.Recipe recipe = recipes.get(recipePage); y += 39;
                    graphics.m_280488_(f_96547_, recipe.name(), x, y, 0xffffff); y += 18;
                    // ingredients with several alternatives cycle through them once per second
                    for (LegacyClientData.Ingredient ingredient : recipe.ingredients()) if (!ingredient.alternatives().isEmpty())
                        drawStack(graphics, ingredient.alternatives().get((int) (System.currentTimeMillis() / 1000 % ingredient.alternatives().size())), x + ingredient.x(), y + ingredient.y());
                    if (recipe.result() != null) drawStack(graphics, recipe.result(), x + 126, y + 22);
                    for (LegacyClientData.Ingredient other : recipe.other()) if (!other.alternatives().isEmpty())
                        drawStack(graphics, other.alternatives().get(0), x + other.x(), y + other.y());
                    graphics.m_280488_(f_96547_, (recipePage + 1) + "/" + recipes.size(), x, f_96544_ - 22, 0xaaaaAA);
                }
            }
            if (!error.isEmpty()) graphics.m_280488_(f_96547_, f_96547_.m_92834_(error, f_96543_ - 20), 10, f_96544_ - 39, 0xff7777);
            // Widgets are drawn over the browser content, and the tooltip is drawn after both so
            // it stays on top.
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            hits.stream().filter(h -> h.contains(mouseX, mouseY)).findFirst().ifPresent(hit ->
                    graphics.m_280666_(f_96547_, List.of(Component.m_237113_(hit.stack().name()), Component.m_237113_("R: recipes   U: uses")), mouseX, mouseY));
        }

        /**
         * Every drawn stack becomes clickable, including recipe ingredients and results, not only
         * grid entries. One branch draws a '?' placeholder, the other the mapped item.
         */
        private void drawStack(GuiGraphics graphics, LegacyClientData.Stack stack, int x, int y) {
            graphics.m_280509_(x, y, x + 18, y + 18, 0x88333333);
            ItemStack modern = ModernItemMapping.renderStack(stack);
            if (modern.m_41619_()) graphics.m_280488_(f_96547_, "?", x + 5, y + 4, 0xffbb77);
            else { graphics.m_280480_(modern, x + 1, y + 1); graphics.m_280370_(f_96547_, modern, x + 1, y + 1); }
            hits.add(new Hit(x, y, stack));
        }

        @Override public boolean m_6375_(double x, double y, int button) {
            try {
                // The legacy session sees each click before the widgets and the grid; its failures
                // are rethrown rather than ignored.
                legacyScreen.mousePressed((int) x, (int) y, button);
            } catch (Exception failure) {
                throw new IllegalStateException("Legacy GuiScreen input failed", failure);
            }
            if (super.m_6375_(x, y, button)) return true;
            // Right click asks for usages and any other button for recipes; the first matching hit
            // in drawing order wins.
            for (Hit hit : hits) if (hit.contains(x, y)) { query(hit.stack(), button == GLFW.GLFW_MOUSE_BUTTON_RIGHT); return true; }
            return false;
        }

        @Override public boolean m_6050_(double x, double y, double delta) {
            // Scrolling up (positive delta) moves back a page, down moves forward, clamped to 0
            // through the last page.
            page = Math.max(0, Math.min(Math.max(0, (entries.size() - 1) / (columns() * rows())), page + (delta > 0 ? -1 : 1))); return true;
        }

        @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
            if (!search.m_93696_() && (key == GLFW.GLFW_KEY_R || key == GLFW.GLFW_KEY_U)) {
                // convert the raw cursor position to GUI coordinates
                double x = f_96541_.f_91067_.m_91589_() * f_96543_ / f_96541_.m_91268_().m_85443_();
                double y = f_96541_.f_91067_.m_91594_() * f_96544_ / f_96541_.m_91268_().m_85444_();
                // U queries usages and R queries recipes for the stack under the cursor; if none
                // is hit, the key falls through to normal handling.
                for (Hit hit : hits) if (hit.contains(x, y)) { query(hit.stack(), key == GLFW.GLFW_KEY_U); return true; }
            }
            return super.m_7933_(key, scanCode, modifiers);
        }

        @Override public boolean m_5534_(char character, int modifiers) {
            try {
                // Every typed character goes to the legacy session, with 0 as the second argument,
                // before normal text handling.
                legacyScreen.keyPressed(character, 0);
            } catch (Exception failure) {
                throw new IllegalStateException("Legacy GuiScreen text input failed", failure);
            }
            return super.m_5534_(character, modifiers);
        }

        /**
         * Nulling the session means a second call won't close it again; if close throws, the
         * parent screen is not restored.
         */
        @Override public void m_7379_() {
            try {
                if (legacyScreen != null) {
                    legacyScreen.close();
                    legacyScreen = null;
                }
            } catch (Exception failure) {
                throw new IllegalStateException("Legacy GuiScreen close failed", failure);
            }
            f_96541_.m_91152_(parent);
        }

        @Override public boolean m_7043_() { return false; }

        /**
         * Setting the text fires the responder, which searches synchronously; the check expects
         * exactly one hit, the crafting table.
         */
        void smokeSearch() {
            search.m_94144_("crafting"); search.m_93692_(false);
            if (entries.size() != 1 || !entries.get(0).key().equals("minecraft:crafting_table"))
                throw new IllegalStateException("NEI search smoke failed");
        }

        /**
         * The point (11, 54) lies in the first grid cell (10–27, 53–70) and is tested against the
         * hits of the last rendered frame, so a frame must have been drawn after the search.
         * Returns the number of recipes found.
         */
        int smokeRecipeClick(boolean usages) {
            if (!m_6375_(11, 54, usages ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT) || recipes.isEmpty())
                throw new IllegalStateException("NEI recipe UI smoke failed usages=" + usages + " hits=" + hits.size() + " error=" + error);
            return recipes.size();
        }
    }
}
