/*
 * Adds the entries of a LegacyModCatalog to Forge's own mod list screen, so they sort, search and
 * select alongside the modern mods. install registers a screen-opening listener that swaps in this
 * subclass, whose constructor appends the legacy entries to the parent's private mods and
 * unsortedMods lists by reflection. Choosing a legacy entry clears the native selection and fills
 * a scrollable DetailsPanel on the right, while choosing a modern entry hides that panel and
 * leaves details to the native screen. When a system property is set, a tick-driven smoke probe
 * checks the title screen counts and then this screen, step by step, ending in a pass or fail log
 * line.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.legacy.LegacyMod;
import github.com.gengyoubo.mfcl.legacy.LegacyModCatalog;
import github.com.gengyoubo.mfcl.legacy.RuntimeModAccounting;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.client.gui.widget.ModListWidget;
import net.minecraftforge.client.gui.widget.ScrollPanel;
import net.minecraftforge.common.ForgeI18n;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IConfigurable;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.ForgeFeature;
import net.minecraftforge.internal.BrandingControl;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/** Adds legacy entries to Forge 47's native sortable/searchable mod list. */
public final class LegacyModListScreen extends ModListScreen {
   /**
    * Unmodifiable copy of the injected entries; the smoke probe checks each one is shown in the
    * list.
    */
   private final List<LegacyInfo> legacyMods;
   private ModListWidget list;
   private DetailsPanel details;
   /**
    * The legacy entry being shown, kept here because the native selection is set to null while a
    * legacy entry is chosen.
    */
   private LegacyInfo selection;
   /**
    * Incremented on each render call; the smoke probe waits on it so a few frames pass between its
    * steps.
    */
   private int renderedFrames;

   public static void install(LegacyModCatalog catalog) {
      // Entries that loaded get an empty failure text, and the rest share the catalog-wide failure
      // text. The list is built once and reused by every screen opened later.
      List<LegacyInfo> entries = catalog.entries().stream().map((entry) -> new LegacyInfo(entry.mod(), entry.file(), catalog.sourceMinecraft(), entry.loaded(), entry.loaded() ? "" : catalog.failure())).toList();
      // With no entries no listener is registered, so the native screen is used unchanged.
      if (!entries.isEmpty()) {
         MinecraftForge.EVENT_BUS.addListener((ScreenEvent.Opening event) -> {
            // The class must match exactly, not by instanceof, so this subclass and any other
            // subclass pass through without being wrapped again. The null check skips events where
            // no new screen is opened.
            if (event.getNewScreen() != null && event.getNewScreen().getClass() == ModListScreen.class) {
               event.setNewScreen(new LegacyModListScreen(event.getCurrentScreen(), entries));
            }

         });
         // The probe runs only when -Dmfcl.test.modListSmoke=true is set, and the first entry
         // becomes its search and selection target.
         if (Boolean.getBoolean("mfcl.test.modListSmoke")) {
            ModListSmokeProbe.install(catalog, entries.get(0));
         }

      }
   }

   private LegacyModListScreen(Screen parent, List<LegacyInfo> entries) {
      super(parent);
      this.legacyMods = List.copyOf(entries);

      try {
         // Reflection reads the parent's private fields after super(parent), so mods already holds
         // the native list the parent built.
         Field mods = field("mods");
         Field unsorted = field("unsortedMods");
         List<IModInfo> original = (List<IModInfo>) mods.get(this);
         // A new list is filled and set, so the parent's own list object is not changed; the order
         // is the native mods followed by the legacy entries.
         List<IModInfo> combined = new ArrayList<>(original);
         combined.addAll(this.legacyMods);
         mods.set(this, combined);
         // unsortedMods gets the same combined order as an unmodifiable copy, so both fields
         // contain the legacy entries.
         unsorted.set(this, List.copyOf(combined));
      } catch (ReflectiveOperationException failure) {
         // A missing or inaccessible field makes opening the screen fail with an unchecked
         // exception, not show a list without the legacy entries.
         throw new IllegalStateException("Cannot integrate legacy entries into Forge 47's mod screen", failure);
      }
   }

   /**
    * Looks the name up on ModListScreen, not on this subclass, because the fields are declared
    * there; a missing name throws NoSuchFieldException.
    */
   private static Field field(String name) throws NoSuchFieldException {
      Field field = ModListScreen.class.getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }

   public void m_7856_() {
      super.m_7856_();
      // Takes the first ModListWidget among the children, and throws if there is none.
      this.list = this.m_6702_().stream().filter(ModListWidget.class::isInstance).map(ModListWidget.class::cast).findFirst().orElseThrow();
      // The panel starts 6 pixels right of the list and keeps a 6 pixel margin on the right.
      // Example: screen width 400 and list right edge 150 give left 156 and width 238, so the
      // panel ends at 394.
      this.details = this.m_142416_(new DetailsPanel(this.list.getRight() + 6, this.f_96543_ - this.list.getRight() - 12, this.f_96544_ - 38));
      // The panel is recreated each time this runs, so the remembered selection is applied again;
      // the probe relies on this to keep legacy details after m_6574_.
      this.details.set(this.selection);
   }

   /**
    * For a legacy entry, clicking the entry that is already shown toggles it off, and the list
    * highlight follows selection. Any other entry, or null, clears the legacy state and goes to
    * the native handling.
    */
   public void setSelected(ModListWidget.ModEntry entry) {
      if (entry != null && entry.getInfo() instanceof LegacyInfo info) {
         super.setSelected(null);
         this.selection = this.selection == info ? null : info;
         this.details.set(this.selection);
         this.list.m_6987_(this.selection == null ? null : entry);
      } else {
         this.selection = null;
         // The guard covers calls made before this screen has created its panel.
         if (this.details != null) {
            this.details.set(null);
         }

         super.setSelected(entry);
      }

   }

   /**
    * After the parent's handling, the shown entry is found again by identity in the list's current
    * children, because sorting or searching can replace the entry objects.
    */
   public void m_86600_() {
      super.m_86600_();
      if (this.selection != null) {
         ModListWidget.ModEntry current = this.list.m_6702_().stream().filter((entry) -> {
            return entry.getInfo() == this.selection;
         }).findFirst().orElse(null);
         this.list.m_6987_(current);
         // When search has filtered the legacy entry out, the selection and details are dropped,
         // not kept hidden.
         if (current == null) {
            this.selection = null;
            this.details.set(null);
         }
      }
   }

   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      super.m_88315_(graphics, mouseX, mouseY, partialTick);
      ++this.renderedFrames;
   }

   // Input over the visible details panel goes to the panel before the native screen.
   public boolean m_6050_(double x, double y, double delta) { return this.details != null && this.details.m_5953_(x, y) ? this.details.m_6050_(x, y, delta) : super.m_6050_(x, y, delta); }
   /**
    * Clicks inside the visible panel go only to the panel, even when the panel does not handle
    * them.
    */
   public boolean m_6375_(double x, double y, int button) { return this.details != null && this.details.m_5953_(x, y) ? this.details.m_6375_(x, y, button) : super.m_6375_(x, y, button); }
   /**
    * Unlike scroll and click, drag uses the visible flag, not a hit test, and it falls back to the
    * native screen when the panel returns false.
    */
   public boolean m_7979_(double x, double y, int button, double dragX, double dragY) { return this.details != null && this.details.visible && this.details.m_7979_(x, y, button, dragX, dragY) || super.m_7979_(x, y, button, dragX, dragY); }

   /**
    * Scrollable text view of one LegacyInfo; it is hidden and ignores input whenever nothing is
    * set.
    */
   private final class DetailsPanel extends ScrollPanel {
      /**
       * Lines wrapped to the panel width once in set, so drawing only iterates them.
       */
      private List<FormattedCharSequence> lines = List.of();
      private boolean visible;

      DetailsPanel(int left, int width, int height) {
         // The fixed top of 6 goes with the height of screen height minus 38 passed in by the
         // screen.
         super(Minecraft.m_91087_(), width, height, 6, left);
      }

      /**
       * Rebuilds the text and resets the scroll to the top. Status is loaded when the entry
       * loaded, discovered when it did not load and the failure text is blank, and runtime_failed
       * otherwise. For example, loaded false with failure "X" gives runtime_failed and adds the
       * failure line.
       */
      void set(LegacyInfo info) {
         this.visible = info != null;
         this.scrollDistance = 0.0F;
         if (info == null) {
            this.lines = List.of();
         } else {
            List<Component> text = new ArrayList<>();
            text.add(Component.m_237113_(info.getDisplayName()));
            text.add(Component.m_237110_("mfcl.mods.version", info.mod().version()));
            text.add(Component.m_237110_("mfcl.mods.game_version", info.gameVersion()));
            text.add(Component.m_237113_("Mod ID: " + info.mod().id()));
            text.add(Component.m_237110_("mfcl.mods.status", Component.m_237115_(info.loaded() ? "mfcl.mods.loaded" : info.failure().isBlank() ? "mfcl.mods.discovered" : "mfcl.mods.runtime_failed")));
            text.add(Component.m_237115_("mfcl.mods.loader"));
            text.add(Component.m_237110_("mfcl.mods.file", info.file()));
            if (!info.failure().isBlank()) {
               text.add(Component.m_237110_("mfcl.mods.failure", info.failure()));
            }

            List<FormattedCharSequence> wrapped = new ArrayList<>();

            for(Component line : text) {
               // The wrap width is the panel width minus 18 with a minimum of 20, so a width of
               // 238 wraps at 220.
               wrapped.addAll(LegacyModListScreen.this.f_96547_.m_92923_(line, Math.max(20, this.width - 18)));
            }

            this.lines = List.copyOf(wrapped);
         }

      }

      public void m_88315_(GuiGraphics graphics, int x, int y, float partialTick) {
         if (this.visible) {
            super.m_88315_(graphics, x, y, partialTick);
         }

      }

      /**
       * A hidden panel reports no hit, so the screen sends the input on to the native handling.
       */
      public boolean m_5953_(double x, double y) {
         return this.visible && super.m_5953_(x, y);
      }

      public boolean m_6050_(double x, double y, double delta) {
         return this.visible && super.m_6050_(x, y, delta);
      }

      protected int getContentHeight() {
         // One line step per wrapped line plus 12 of padding; for example, 10 lines with a step of
         // 9 give 102.
         return this.lines.size() * LegacyModListScreen.this.f_96547_.f_92710_ + 12;
      }

      protected void drawPanel(GuiGraphics graphics, int right, int y, Tesselator tess, int mouseX, int mouseY) {
         for(FormattedCharSequence line : this.lines) {
            // 16777215 is 0xFFFFFF, white; y moves down one line step after each line.
            graphics.m_280649_(LegacyModListScreen.this.f_96547_, line, this.left + 6, y, 16777215, false);
            y += LegacyModListScreen.this.f_96547_.f_92710_;
         }

      }

      /**
       * The panel adds nothing to narration.
       */
      public NarratableEntry.NarrationPriority m_142684_() {
         return NarratableEntry.NarrationPriority.NONE;
      }

      public void m_142291_(NarrationElementOutput output) {
      }
   }

   /**
    * Adapts a LegacyMod to IModInfo so the native list can show it; members with no legacy data
    * return empty values. The screen and probe compare these by identity.
    */
   private record LegacyInfo(LegacyMod mod, String file, String gameVersion, boolean loaded, String failure) implements IModInfo {
      public String getModId() {
         return this.mod.id();
      }

      public String getDisplayName() {
         // A blank name falls back to the mod id, which is also what sorting and search see.
         return this.mod.name().isBlank() ? this.mod.id() : this.mod.name();
      }

      public ArtifactVersion getVersion() {
         // A blank version becomes "unknown", so DefaultArtifactVersion never parses an empty
         // string.
         return new DefaultArtifactVersion(this.mod.version().isBlank() ? "unknown" : this.mod.version());
      }

      public String getDescription() {
         return "";
      }

      public IModFileInfo getOwningFile() {
         return null;
      }

      public List<? extends IModInfo.ModVersion> getDependencies() {
         return List.of();
      }

      public List<? extends ForgeFeature.Bound> getForgeFeatures() {
         return List.of();
      }

      public String getNamespace() {
         return this.mod.id();
      }

      public Map<String, Object> getModProperties() {
         return Map.of();
      }

      public Optional<URL> getUpdateURL() {
         return Optional.empty();
      }

      public Optional<URL> getModURL() {
         return Optional.empty();
      }

      public Optional<String> getLogoFile() {
         return Optional.empty();
      }

      public boolean getLogoBlur() {
         return false;
      }

      public IConfigurable getConfig() {
         return new IConfigurable() {
            public <T> Optional<T> getConfigElement(String... key) {
               return Optional.empty();
            }

            public List<? extends IConfigurable> getConfigList(String... key) {
               return List.of();
            }
         };
      }
   }

   /**
    * Static state drives a single pass through stages 0, 10, 11, then 1 to 6, and stops at 99.
    * Every failure is caught, logged and also ends at 99.
    */
   private static final class ModListSmokeProbe {
      private static int stage;
      private static int frames;
      /**
       * Volatile because the screenshot callback sets it while the tick listener reads it.
       */
      private static volatile boolean screenshotSaved;

      static void install(LegacyModCatalog catalog, LegacyInfo target) {
         String screenshotPrefix = System.getProperty("mfcl.test.smokePrefix", "mfcl");
         // The prefix becomes part of a screenshot file name, so only letters, digits, underscore
         // and hyphen are allowed.
         if (!screenshotPrefix.matches("[A-Za-z0-9_-]+")) throw new IllegalArgumentException("Invalid smoke screenshot prefix");
         MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> {
            // Runs once per tick at the END phase, and does nothing after stage 99.
            if (event.phase == TickEvent.Phase.END && stage != 99) {
               Minecraft mc = Minecraft.m_91087_();

               try {
                  // Waits 15 ticks on the title screen while m_91265_() is null, checks the
                  // counts, calls the branding reload listener, and then checks the counts again
                  // 10 ticks later.
                  if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                     ++frames;
                     if (frames >= 15) {
                        verifyCounts(catalog);
                        BrandingControl.resourceManagerReloadListener().m_6213_(mc.m_91098_());
                        stage = 10;
                        frames = 0;
                     }
                  } else if (stage == 10 && mc.f_91080_ instanceof TitleScreen) {
                     ++frames;
                     if (frames >= 10) {
                        verifyCounts(catalog);
                        // Stage 11 waits for this callback before going on to the mod list.
                        Screenshot.m_92295_(mc.f_91069_, screenshotPrefix + "-mod-count.png", mc.m_91385_(), (message) -> {
                           screenshotSaved = true;
                        });
                        stage = 11;
                     }
                  } else if (stage == 11 && screenshotSaved) {
                     screenshotSaved = false;
                     // Opens a plain ModListScreen so that the install listener has to swap in
                     // this subclass.
                     mc.m_91152_(new ModListScreen(mc.f_91080_));
                     stage = 1;
                  } else if (stage == 1 && mc.f_91080_ instanceof LegacyModListScreen screen && screen.renderedFrames > 3) {
                     for(LegacyInfo info : screen.legacyMods) {
                        require(screen.list.m_6702_().stream().anyMatch((entry) -> entry.getInfo() == info), "Legacy entry missing");
                     }

                     require(ModList.get().getMods().stream().noneMatch(LegacyInfo.class::isInstance), "Legacy entry leaked into modern FML");
                     Button sort = screen.m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast).filter((button) -> button.m_6035_().equals(Component.m_237115_("fml.menu.mods.a_to_z"))).findFirst().orElseThrow();
                     // Presses the A to Z sort button, found by its translated label.
                     sort.m_5691_();
                     stage = 2;
                     frames = screen.renderedFrames;
                  } else if (stage == 2 && mc.f_91080_ instanceof LegacyModListScreen screen && screen.renderedFrames > frames + 3) {
                     List<String> names = screen.list.m_6702_().stream().map((entry) -> entry.getInfo().getDisplayName().toLowerCase(Locale.ROOT)).toList();
                     // The names, in lower case, must equal a sorted copy of themselves.
                     require(names.equals(names.stream().sorted().toList()), "Combined list did not sort");
                     EditBox search = screen.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
                     // Searching for the target's display name expects exactly one match in stage
                     // 3.
                     search.m_94144_(target.getDisplayName());
                     stage = 3;
                     frames = screen.renderedFrames;
                  } else if (stage == 3 && mc.f_91080_ instanceof LegacyModListScreen screen && screen.renderedFrames > frames + 3) {
                     require(screen.list.m_6702_().size() == 1, "Legacy search did not filter native list");
                     screen.setSelected(screen.list.m_6702_().get(0));
                     require(screen.selection != null && screen.selection.loaded() == target.loaded() && screen.selection.gameVersion().equals(catalog.sourceMinecraft()), "Legacy version or load status incorrect");
                     // Calls m_6574_ with the current size and requires the legacy details to stay
                     // visible.
                     screen.m_6574_(mc, screen.f_96543_, screen.f_96544_);
                     require(screen.details.visible, "Legacy details lost on resize");
                     EditBox search = screen.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
                     search.m_94144_("");
                     stage = 4;
                     frames = screen.renderedFrames;
                  } else if (stage == 4 && mc.f_91080_ instanceof LegacyModListScreen screen && screen.renderedFrames > frames + 3) {
                     // Choosing the forge entry must hide the legacy panel; the target is then
                     // chosen again and the list is scrolled as far as it goes before the
                     // screenshot.
                     screen.setSelected(screen.list.m_6702_().stream().filter((entry) -> entry.getInfo().getModId().equals("forge")).findFirst().orElseThrow());
                     require(!screen.details.visible, "Legacy panel obscured modern details");
                     screen.setSelected(screen.list.m_6702_().stream().filter((entry) -> entry.getInfo() == target).findFirst().orElseThrow());
                     screen.list.m_93410_(Double.MAX_VALUE);
                     stage = 5;
                     frames = screen.renderedFrames;
                  } else if (stage == 5 && mc.f_91080_ instanceof LegacyModListScreen screen && screen.renderedFrames > frames + 3) {
                     Screenshot.m_92295_(mc.f_91069_, screenshotPrefix + "-mod-list.png", mc.m_91385_(), (message) -> {
                        screenshotSaved = true;
                     });
                     stage = 6;
                  } else if (stage == 6 && screenshotSaved && mc.f_91080_ instanceof LegacyModListScreen screen) {
                     // Closing must leave the title screen as the current screen.
                     screen.m_7379_();
                     require(mc.f_91080_ instanceof TitleScreen, "Mod list did not return to its parent");
                     LogUtils.getLogger().info("MFCL_MOD_LIST_SMOKE_PASS: combined modern/legacy entries, sort, search, version/load details, resize, modern details and return");
                     stage = 99;
                     mc.m_91395_();
                  }
               } catch (Throwable failure) {
                  LogUtils.getLogger().error("MFCL_MOD_LIST_SMOKE_FAIL", failure);
                  stage = 99;
                  mc.m_91395_();
               }

            }
         });
      }

      /**
       * With no loaded legacy mods, no runtime completion message may exist and the expected label
       * is the native one; otherwise both use catalog.totalLoaded(modern). The label must appear
       * exactly once in one branding pass and at least once in the other.
       */
      private static void verifyCounts(LegacyModCatalog catalog) {
         int modern = ModList.get().size();
         String completion = "Mod loading complete - " + catalog.totalLoaded(modern) + " mods loaded";
         require(catalog.loadedCount() == 0
                 ? RuntimeModAccounting.completionMessage() == null
                 : completion.equals(RuntimeModAccounting.completionMessage()), "Startup notification did not use the completed runtime count");
         String label = catalog.loadedCount() == 0
                 ? ForgeI18n.parseMessage("fml.menu.loadingmods", modern)
                 : Component.m_237110_("mfcl.mods.total_loaded", catalog.totalLoaded(modern), catalog.targetMinecraft(), modern, catalog.sourceMinecraft(), catalog.loadedCount()).getString();
         ArrayList<String> lines = new ArrayList<>();
         BrandingControl.forEachLine(true, false, (index, line) -> lines.add(line));
         require(lines.stream().filter(label::equals).count() == 1, "Title did not count loaded legacy mods exactly once");
         ArrayList<String> shortLines = new ArrayList<>();
         BrandingControl.forEachLine(false, true, (index, line) -> shortLines.add(line));
         require(shortLines.contains(label), "Alternate branding still used the native-only count");
         LogUtils.getLogger().info("MFCL_MOD_COUNT_SMOKE_PASS: modern={}, legacy={}, total={}, title={}",
                 modern, catalog.loadedCount(), catalog.totalLoaded(modern), label);
      }

      /**
       * Throws so the tick listener's catch logs the failure and ends the probe.
       */
      private static void require(boolean condition, String message) {
         if (!condition) {
            throw new IllegalStateException(message);
         }

      }
   }
}
