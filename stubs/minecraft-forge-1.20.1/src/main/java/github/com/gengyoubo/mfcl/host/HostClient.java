// Host example: what the integrated client of the host example shows the player, as text, and no more.
package github.com.gengyoubo.mfcl.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.client.gui.widget.ModListWidget;
import net.minecraftforge.client.model.data.ModelData;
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
                    // Each mod's lang file is found through the class loader, which gives one
                    // resource for the path, whereas the game reads the whole stack of packs that
                    // hold the file.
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
        // The game swaps in a new language object on reload; here the stub's static table is
        // cleared and refilled in place.
        I18n.LANGUAGE.clear();
        I18n.LANGUAGE.putAll(table);
    }

    /** The model baking: each block state's location gets a plain model of its blockstate variant's faces from the packs, else the missing model. */
    static Map<ModelResourceLocation, BakedModel> bake() {
        Map<ModelResourceLocation, BakedModel> baked = new HashMap<>();
        Function<ResourceLocation, TextureAtlasSprite> atlas = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_);
        for (Block block : BuiltInRegistries.f_256975_) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
            JsonObject definition = json(new ResourceLocation(id.m_135827_(), "blockstates/" + id.m_135815_() + ".json"));
            for (BlockState state : block.m_49965_().m_61056_()) {
                ModelResourceLocation location = BlockModelShaper.m_110889_(id, state);
                // Only the variants object of a blockstate file is read; multipart definitions,
                // which the game also bakes, are not handled here.
                JsonObject variant = definition == null ? null : definition.getAsJsonObject("variants").getAsJsonObject(location.variant());
                // The model file is read on its own: its parents, which the game's model loading
                // follows, are not resolved, so its textures must be in the file itself.
                JsonObject model = variant == null ? null : json(new ResourceLocation(variant.get("model").getAsString().replace(":", ":models/") + ".json"));
                if (model == null) {
                    baked.put(location, Minecraft.m_91087_().m_91304_().m_119409_());
                    continue;
                }
                JsonObject textures = model.getAsJsonObject("textures");
                Map<Direction, List<BakedQuad>> faces = new HashMap<>();
                for (Direction side : Direction.values()) {
                    // Each face's sprite comes from a texture entry named after the direction,
                    // used as a location as it stands; the game builds faces from the model's
                    // elements and resolves texture references instead.
                    TextureAtlasSprite sprite = atlas.apply(new ResourceLocation(textures.get(side.name().toLowerCase(Locale.ROOT)).getAsString()));
                    // Each quad carries 32 zeroed vertex ints, tint index -1 and shading on, where
                    // the game fills positions and UVs from the model's elements.
                    faces.put(side, List.of(new BakedQuad(new int[32], -1, side, sprite, true, true)));
                }
                baked.put(location, new PlainModel(faces, atlas.apply(new ResourceLocation(textures.get("particle").getAsString()))));
            }
        }
        return baked;
    }

    /** A client resource from the packs, as JSON; null when no pack has it. */
    private static JsonObject json(ResourceLocation file) {
        for (Pack pack : PACKS) {
            try (PackResources resources = pack.m_10445_()) {
                IoSupplier<InputStream> found = resources.m_214146_(PackType.CLIENT_RESOURCES, file);
                if (found != null) try (InputStream in = found.m_247737_()) {
                    return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
            } catch (IOException unreadable) {
                throw new UncheckedIOException(unreadable);
            }
        }
        return null;
    }

    /** A baked model of one quad per face (positions are not kept: nothing is drawn) on the solid layer. */
    private record PlainModel(Map<Direction, List<BakedQuad>> faces, TextureAtlasSprite particle) implements BakedModel {
        @Override public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
            return side == null ? List.of() : faces.get(side);
        }

        @Override public boolean m_7539_() { return true; }

        @Override public TextureAtlasSprite m_6160_() { return particle; }

        @Override public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
            // Every plain model is drawn on the solid layer only, whatever render type the game
            // would take from the model or block.
            return ChunkRenderTypeSet.of(List.of(RenderType.m_110451_()));
        }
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
                // Only the Pre events are posted; the game's mouse handling also posts the Post
                // events after the screen, and press and release come as two separate inputs
                // there.
                boolean pressed = !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)) && screen.m_6375_(x, y, button);
                boolean released = !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button)) && screen.m_6348_(x, y, button);
                return "Host: mouse " + button + " on " + screen.getClass().getSimpleName() + ", pressed " + pressed + ", released " + released;
            }
            case "key", "type" -> {
                // The keyboard hands each key press or typed character to the screen between Forge's events.
                Screen screen = client.f_91080_;
                if (screen == null) return "Host: no screen open";
                if (words[0].equals("key")) {
                    // Any key word other than escape and enter sends 259, and scan code and
                    // modifiers stay 0.
                    int key = switch (words[1]) {
                        case "escape" -> 256;
                        case "enter" -> 257;
                        default -> 259;
                    };
                    // As with the mouse, no Post event follows the screen's handling here, unlike
                    // the game's keyboard handler.
                    if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, 0, 0))) screen.m_7933_(key, 0, 0);
                } else {
                    for (char character : String.join(" ", List.of(words).subList(1, words.length)).toCharArray())
                        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, character, 0))) screen.m_5534_(character, 0);
                }
                client.runAllTasks();
                return "Host: " + String.join(" ", words) + " on " + screen.getClass().getSimpleName() + HostPlayer.screen();
            }
            case "render" -> {
                // render <x> <y> <z>: a block; render <item-id> [gui|hand|ground] [<metadata>]: an item;
                // render [<x> <y>]: one frame of the open screen as the game draws it, with the mouse there (default the screen's centre).
                if (words.length == 4 && List.of(words).subList(1, 4).stream().allMatch(word -> word.matches("-?\\d+")))
                    return block(client, new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                if (words.length > 1 && !words[1].matches("-?\\d+")) return item(client, words);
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

    /**
     * The client's block drawn as chunk building does (its model's data, then its quads for each render type and side)
     * and its block entity as the level renderer does, into a buffer source that records the vertices.
     */
    private static String block(Minecraft client, BlockPos pos) {
        BlockState state = client.f_91073_.m_8055_(pos);
        BakedModel model = client.m_91289_().m_110910_(state);
        ModelData data = model.getModelData(client.f_91073_, pos, state, ModelData.EMPTY);
        // One fixed seed is used for every draw, whereas the game's block rendering seeds from the
        // block's position, so randomly chosen quads can differ.
        RandomSource random = RandomSource.m_216335_(42L);
        List<String> layers = new ArrayList<>();
        for (RenderType type : model.getRenderTypes(state, random, data)) {
            List<BakedQuad> quads = new ArrayList<>(model.getQuads(state, null, random, data, type));
            for (Direction side : Direction.values()) quads.addAll(model.getQuads(state, side, random, data, type));
            layers.add(type + " " + quads.size() + " quads " + quads.stream().map(quad -> quad.m_173410_().m_245424_().m_246162_().toString()).distinct().toList());
        }
        BlockEntity tile = client.f_91073_.m_7702_(pos);
        BlockEntityRenderer<BlockEntity> renderer = tile == null ? null : client.m_167982_().m_112265_(tile);
        String drawn = "";
        if (renderer != null) {
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            // Full packed light is always passed, where the game's block entity drawing uses the
            // level's light at the position.
            renderer.m_6922_(tile, 0, new PoseStack(), buffers, 0xF000F0, OverlayTexture.f_118083_);
            drawn = "; block entity " + vertices(buffers) + " vertices";
        }
        String name = model == client.m_91304_().m_119409_() ? "missing model" : model.getClass().getSimpleName();
        return "Host: render " + state + " " + name + " " + layers + drawn;
    }

    /**
     * A stack of the item drawn in a display context as the item renderer does (through its custom renderer; the
     * stand-in has no item models) into a buffer source that records the vertices, and its tint for tint index 0.
     */
    private static String item(Minecraft client, String[] words) {
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(words[1])));
        ItemDisplayContext context = words.length < 3 ? ItemDisplayContext.GUI : switch (words[2]) {
            case "hand" -> ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
            case "ground" -> ItemDisplayContext.GROUND;
            default -> ItemDisplayContext.GUI;
        };
        int metadata = words.length > 3 ? Integer.parseInt(words[3]) : 0;
        // The metadata as MFCL's stacks carry it: a damageable item's damage, else the metadata of its mfcl_legacy tag.
        if (stack.m_41720_().m_41465_()) stack.m_41721_(metadata);
        else if (metadata != 0) stack.m_41698_("mfcl_legacy").m_128405_("metadata", metadata);
        String shown = "Host: render " + stack + " (metadata " + metadata + ") " + context + ": ";
        String tint = String.format("tint #%06X", client.getItemColors().m_92676_(stack, 0) & 0xFFFFFF);
        if (IClientItemExtensions.of(stack).getCustomRenderer() == null) return shown + "no custom renderer (the stand-in has no item models), " + tint;
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        client.m_91291_().m_269128_(stack, context, 0xF000F0, OverlayTexture.f_118083_, new PoseStack(), buffers, client.f_91073_, 0);
        return shown + vertices(buffers) + " vertices, " + tint;
    }

    private static int vertices(MultiBufferSource.BufferSource buffers) {
        return buffers.vertices.values().stream().mapToInt(Integer::intValue).sum();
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
