// Host example: what the integrated client of the host example shows the player, as text, and no more.
package github.com.gengyoubo.mfcl.host;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.client.gui.widget.ModListWidget;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.internal.BrandingControl;

/** The client lines of the host example: title, mods, tooltip, language, nei, mouse, key, type, render, tabs. */
final class HostClient {
    private static final List<Pack> PACKS = new ArrayList<>();

    private HostClient() {}

    /** The client resource packs that the mods' pack finders add. */
    static void packs(List<RepositorySource> sources) {
        sources.forEach(source -> source.m_7686_(PACKS::add));
    }

    /** The client's language, as its resource reload makes it: en_us, then {@code code} over it, from the mods and the packs. */
    static void language(String code) {
        Map<String, String> table = new HashMap<>();
        try {
            for (String each : code.equals("en_us") ? List.of("en_us") : List.of("en_us", code)) {
                for (IModInfo mod : ModList.get().getMods()) {
                    URL file = HostClient.class.getClassLoader().getResource("assets/" + mod.getModId() + "/lang/" + each + ".json");
                    if (file != null) try (InputStream in = file.openStream()) { read(in, table); }
                }
                for (Pack pack : PACKS) {
                    try (PackResources resources = pack.m_10445_()) {
                        for (String namespace : resources.m_5698_(PackType.CLIENT_RESOURCES)) {
                            IoSupplier<InputStream> file = resources.m_214146_(PackType.CLIENT_RESOURCES, new ResourceLocation(namespace, "lang/" + each + ".json"));
                            if (file != null) try (InputStream in = file.m_247737_()) { read(in, table); }
                        }
                    }
                }
            }
        } catch (IOException unreadable) {
            throw new UncheckedIOException(unreadable);
        }
        I18n.LANGUAGE.clear();
        I18n.LANGUAGE.putAll(table);
    }

    private static void read(InputStream in, Map<String, String> table) {
        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                .forEach(entry -> table.put(entry.getKey(), entry.getValue().getAsString()));
    }

    /** Runs one client line; null when the line is not one. */
    static String act(String[] words) {
        Minecraft client = Minecraft.m_91087_();
        switch (words[0]) {
            case "title" -> {
                client.m_91152_(new TitleScreen());
                List<String> lines = new ArrayList<>();
                BrandingControl.forEachLine(true, true, (line, text) -> lines.add(text));
                return "Host: title " + lines;
            }
            case "mods" -> {
                if (words.length > 2 && words[1].equals("select") && client.f_91080_ instanceof ModListScreen screen) {
                    list(screen).m_6702_().stream().filter(entry -> entry.getInfo().getModId().equals(words[2])).findFirst()
                            .ifPresent(screen::setSelected);
                    GuiGraphics graphics = new GuiGraphics(client, new MultiBufferSource.BufferSource());
                    screen.m_88315_(graphics, 0, 0, 0);
                    return "Host: mod details " + graphics.drawnText;
                }
                client.m_91152_(new ModListScreen(client.f_91080_));
                ModListScreen screen = (ModListScreen) client.f_91080_;
                if (words.length > 1) {
                    EditBox search = screen.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
                    screen.m_6375_(search.m_252754_() + 1, search.m_252907_() + 1, 0);
                    for (char character : words[1].toCharArray()) screen.m_5534_(character, 0);
                    screen.m_86600_();
                }
                List<String> entries = new ArrayList<>();
                for (ModListWidget.ModEntry entry : list(screen).m_6702_())
                    entries.add(entry.getInfo().getDisplayName() + " " + entry.getInfo().getVersion());
                return "Host: mods " + screen.getClass().getSimpleName() + " " + entries;
            }
            case "tooltip" -> {
                ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(words[1])));
                List<String> lines = new ArrayList<>();
                for (Component line : stack.m_41651_(client.f_91074_, new TooltipFlag.Default(words.length > 2 && words[2].equals("advanced"), false)))
                    lines.add(line.getString());
                return "Host: tooltip " + lines;
            }
            case "language" -> {
                client.f_91066_.f_92075_ = words[1];
                language(words[1]);
                client.m_91398_();
                return "Host: language " + client.f_91066_.f_92075_;
            }
            case "nei" -> {
                if (words.length > 2 && (words[1].equals("recipes") || words[1].equals("uses"))) {
                    int[] at = render(client).drawnItems.get(Integer.parseInt(words[2]) - 1);
                    client.f_91080_.m_6375_(at[0] + 1, at[1] + 1, words[1].equals("uses") ? 1 : 0);
                } else {
                    // The player opens the inventory, presses the NEI button and types into the browser's search box.
                    client.m_91152_(new InventoryScreen(client.f_91074_));
                    Button button = client.f_91080_.m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast)
                            .filter(candidate -> candidate.m_6035_().getString().equals("NEI")).findFirst().orElse(null);
                    if (button == null) return "Host: no NEI button on " + client.f_91080_.getClass().getSimpleName();
                    client.f_91080_.m_6375_(button.m_252754_() + 1, button.m_252907_() + 1, 0);
                    EditBox search = client.f_91080_.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
                    client.f_91080_.m_6375_(search.m_252754_() + 1, search.m_252907_() + 1, 0);
                    for (char character : (words.length > 1 ? words[1] : "").toCharArray()) client.f_91080_.m_5534_(character, 0);
                }
                return "Host: nei " + render(client).drawnText;
            }
            case "mouse" -> {
                // The player presses and releases the button there, as the mouse handler hands it to the screen between Forge's events.
                Screen screen = client.f_91080_;
                if (screen == null) return "Host: no screen open";
                double x = Double.parseDouble(words[1]), y = Double.parseDouble(words[2]);
                int button = words.length > 3 ? Integer.parseInt(words[3]) : 0;
                boolean pressed = !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)) && screen.m_6375_(x, y, button);
                boolean released = !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button)) && screen.m_6348_(x, y, button);
                return "Host: mouse " + button + " on " + screen.getClass().getSimpleName() + ", pressed " + pressed + ", released " + released;
            }
            case "key", "type" -> {
                // The keyboard hands each key press or typed character to the screen between Forge's events.
                Screen screen = client.f_91080_;
                if (screen == null) return "Host: no screen open";
                if (words[0].equals("key")) {
                    int key = switch (words[1]) {
                        case "escape" -> 256;
                        case "enter" -> 257;
                        default -> 259;
                    };
                    if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, 0, 0))) screen.m_7933_(key, 0, 0);
                } else {
                    for (char character : String.join(" ", List.of(words).subList(1, words.length)).toCharArray())
                        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, character, 0))) screen.m_5534_(character, 0);
                }
                client.runAllTasks();
                return "Host: " + String.join(" ", words) + " on " + screen.getClass().getSimpleName() + HostPlayer.screen();
            }
            case "render" -> {
                // One frame of the open screen as the game draws it, with the mouse there (default the screen's centre).
                Screen screen = client.f_91080_;
                if (screen == null) return "Host: no screen open";
                GuiGraphics graphics = new GuiGraphics(client, new MultiBufferSource.BufferSource());
                ForgeHooksClient.drawScreen(screen, graphics, words.length > 2 ? Integer.parseInt(words[1]) : screen.f_96543_ / 2,
                        words.length > 2 ? Integer.parseInt(words[2]) : screen.f_96544_ / 2, 0);
                return "Host: render " + screen.getClass().getSimpleName() + String.join("", graphics.drawn.stream().map(line -> "\n  " + line).toList());
            }
            case "tabs" -> {
                CreativeModeTabs.m_269226_(client.f_91073_.m_246046_(), true, client.f_91073_.m_9598_());
                List<String> tabs = new ArrayList<>();
                for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : BuiltInRegistries.f_279662_.m_6579_()) {
                    List<String> items = new ArrayList<>();
                    for (ItemStack stack : tab.getValue().m_260957_()) items.add(stack.m_41786_().getString());
                    tabs.add(tab.getValue().m_40786_().getString() + " (icon " + tab.getValue().m_40787_().m_41786_().getString() + ") " + items);
                }
                return "Host: tabs " + String.join(" | ", tabs);
            }
            default -> {
                return null;
            }
        }
    }

    /** One frame of the open screen, as the player sees it. */
    private static GuiGraphics render(Minecraft client) {
        GuiGraphics graphics = new GuiGraphics(client, new MultiBufferSource.BufferSource());
        client.f_91080_.m_88315_(graphics, 0, 0, 0);
        return graphics;
    }

    private static ModListWidget list(ModListScreen screen) {
        for (GuiEventListener child : screen.m_6702_()) if (child instanceof ModListWidget list) return list;
        throw new IllegalStateException("The mod list screen has no list");
    }
}
