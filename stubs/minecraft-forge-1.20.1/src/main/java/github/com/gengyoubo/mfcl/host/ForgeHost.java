// Host example: does the part of Minecraft 1.20.1 + Forge 47 that loads MFCL, on the stand-in, and no more.
package github.com.gengyoubo.mfcl.host;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IConfigurable;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.lwjgl.system.Configuration;

/**
 * Starts the mods on the class path (their {@code META-INF/mods.toml}) and those in {@code <game>/mods}, then runs
 * the player's actions and console commands from standard input. Usage: {@code ForgeHost <game-directory> [player-name] [--client]}.
 */
public final class ForgeHost {
    private ForgeHost() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) throw new IllegalArgumentException("Usage: ForgeHost <game-directory> [player-name] [--client]");
        MinecraftServer server = start(Path.of(args[0]), List.of(args).contains("--client") ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        HostPlayer player = HostPlayer.join(server, args.length > 1 && !args[1].startsWith("--") ? args[1] : "Player");
        CommandSourceStack console = new CommandSourceStack(message -> System.out.println(message.getString()), 4);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank()) continue;
            String acted = player.act(line);
            if (acted != null) System.out.println(acted);
            else server.m_129892_().m_230957_(console, line.trim());
        }
    }

    /** Loads the mods as Forge does, posts the mod bus events in Forge's order and starts a server level. */
    public static MinecraftServer start(Path game, Dist dist) throws Exception {
        FMLPaths.loadAbsolutePaths(game);
        FMLEnvironment.dist = dist;
        if (dist == Dist.CLIENT) Minecraft.setInstance(new Minecraft(game.toFile()));
        // No window stands in for the game's: without LWJGL's argument checks, GLFW's input queries on it answer "released".
        if (dist == Dist.CLIENT) Configuration.DISABLE_CHECKS.set(true);
        List<IModFileInfo> files = new ArrayList<>();
        List<Class<?>> entries = new ArrayList<>();
        // @Mod classes are collected only in this loop. Jars read from the mods folder below only
        // add mod file entries, whereas Forge constructs the entry class of every loaded mod.
        for (URL descriptor : Collections.list(ForgeHost.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            try (FileSystem jar = descriptor.getProtocol().equals("jar")
                    ? FileSystems.newFileSystem(URI.create(descriptor.toString().split("!")[0]), Map.of()) : null) {
                Path root = jar != null ? jar.getPath("/") : Path.of(descriptor.toURI()).getParent().getParent();
                files.add(modFile(root));
                entries.addAll(modClasses(root));
            }
        }
        Path mods = game.resolve("mods");
        if (Files.isDirectory(mods)) {
            try (Stream<Path> jars = Files.list(mods)) {
                for (Path file : jars.filter(path -> path.toString().endsWith(".jar")).sorted().toList()) {
                    try (FileSystem jar = FileSystems.newFileSystem(file)) {
                        files.add(modFile(jar.getPath("/")));
                    }
                }
            }
        }
        ModList.of(files);
        EventBus modBus = new EventBus();
        for (Class<?> entry : entries) {
            // Every entry class gets the same mod bus here, while Forge gives each mod container
            // its own event bus.
            FMLJavaModLoadingContext.set(modBus);
            entry.getConstructor().newInstance();
        }
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(List.of(Registries.f_256747_, Registries.f_256913_,
                Registries.f_256922_, Registries.f_279569_, Registries.f_256798_, Registries.f_256764_, Registries.f_256826_));
        // Only these seven registries receive a RegisterEvent, whereas Forge posts one for every
        // registry.
        for (ResourceKey<? extends Registry<?>> key : order) modBus.post(new net.minecraftforge.registries.RegisterEvent(key));
        // Forge follows common setup with the inter-mod message events and the load-complete
        // event, and none of these is posted here.
        modBus.post(new FMLCommonSetupEvent());
        List<RepositorySource> sources = new ArrayList<>();
        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA, sources::add));
        if (dist == Dist.CLIENT) {
            List<RepositorySource> clientSources = new ArrayList<>();
            modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, clientSources::add));
            HostClient.packs(clientSources);
        }
        if (dist == Dist.CLIENT) {
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            // The model reload: the model manager keeps the baking result that Forge's event hands the mods.
            Minecraft.m_91087_().m_91304_().f_119397_ = HostClient.bake();
            modBus.post(new ModelEvent.ModifyBakingResult(Minecraft.m_91087_().m_91304_().f_119397_));
            Minecraft.m_91087_().m_167982_().m_6213_(Minecraft.m_91087_().m_91098_());
            modBus.post(new RegisterColorHandlersEvent.Item(Minecraft.m_91087_().getItemColors()));
        }
        MinecraftServer server = dist == Dist.CLIENT ? new IntegratedServer() : new MinecraftServer();
        server.m_129894_().m_44024_(recipes(sources, server));
        HostSavedIds.load();
        // Only the overworld is created and loaded, where a Forge server builds a ServerLevel for
        // each dimension.
        ServerLevel overworld = new ServerLevel(server, Level.f_46428_);
        CreativeModeTabs.m_269226_(overworld.m_246046_(), true, overworld.m_9598_());
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        if (dist == Dist.CLIENT) {
            // The integrated client joins its own server: its connection and its copy of the overworld.
            Minecraft client = Minecraft.m_91087_();
            client.server = (IntegratedServer) server;
            client.connection = new ClientPacketListener(overworld.m_9598_(), overworld.m_246046_());
            client.f_91073_ = new ClientLevel(Level.f_46428_);
            HostClient.language(client.f_91066_.f_92075_);
            client.m_91152_(new TitleScreen());
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(client.f_91073_));
        }
        System.out.println("Host: started " + ModList.get().size() + " mods on " + dist + "; "
                + server.m_129894_().m_44051_().size() + " recipes loaded");
        for (Registry<?> registry : List.of(BuiltInRegistries.f_256975_, BuiltInRegistries.f_257033_, BuiltInRegistries.registry(Registries.f_256922_))) {
            System.out.println("Host: " + registry.m_123023_().m_135782_() + " mod ids " + registry.m_6579_().stream()
                    .map(entry -> entry.getKey().m_135782_().toString()).filter(id -> !id.startsWith("minecraft:")).sorted().toList());
        }
        return server;
    }

    /** Reads each enabled pack's recipes through the serializer registered for their {@code type}, and its biomes into the biome registry. */
    private static List<Recipe<?>> recipes(List<RepositorySource> sources, MinecraftServer server) {
        List<Recipe<?>> loaded = new ArrayList<>();
        Registry<RecipeSerializer<?>> serializers = BuiltInRegistries.registry(Registries.f_256764_);
        List<Pack> packs = new ArrayList<>();
        sources.forEach(source -> source.m_7686_(packs::add));
        for (Pack pack : packs) {
            server.m_129891_().m_10523_().add(pack.m_10446_());
            try (PackResources resources = pack.m_10445_()) {
                for (String namespace : resources.m_5698_(PackType.SERVER_DATA)) {
                    resources.m_8031_(PackType.SERVER_DATA, namespace, "worldgen/biome", (id, file) -> {
                        try (InputStream in = file.m_247737_()) {
                            JsonObject effects = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("effects");
                            // Reads just three colours from the biome's effects, a missing one
                            // giving 0. The game instead decodes the whole biome and derives
                            // absent grass and foliage colours from its climate.
                            BuiltInRegistries.<Biome>registry(Registries.f_256952_).register(new ResourceLocation(id.m_135827_(),
                                    id.m_135815_().replaceFirst("^worldgen/biome/", "").replaceFirst("\\.json$", "")), new Biome(color(effects, "grass_color"),
                                    color(effects, "foliage_color"), color(effects, "water_color")));
                        } catch (IOException failure) {
                            throw new IllegalStateException("Cannot read biome " + id, failure);
                        }
                    });
                    resources.m_8031_(PackType.SERVER_DATA, namespace, "recipes", (id, file) -> {
                        try (InputStream in = file.m_247737_()) {
                            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                            ResourceLocation recipeId = new ResourceLocation(id.m_135827_(),
                                    id.m_135815_().replaceFirst("^recipes/", "").replaceFirst("\\.json$", ""));
                            RecipeSerializer<?> serializer = serializers.m_7745_(new ResourceLocation(json.get("type").getAsString()));
                            if (serializer == null) System.out.println("Host: no serializer for recipe " + recipeId);
                            else loaded.add(serializer.m_6729_(recipeId, json));
                        } catch (IOException failure) {
                            throw new IllegalStateException("Cannot read recipe " + id, failure);
                        }
                    });
                }
            }
        }
        return loaded;
    }

    private static int color(JsonObject effects, String name) {
        return effects.has(name) ? effects.get(name).getAsInt() : 0;
    }

    /** A mod file as Forge reads it: its {@code [[mods]]} and the whole {@code mods.toml} as configuration. */
    private static IModFileInfo modFile(Path root) throws IOException {
        UnmodifiableConfig config;
        try (Reader reader = Files.newBufferedReader(root.resolve("META-INF/mods.toml"))) {
            config = new TomlParser().parse(reader);
        }
        TomlConfig toml = new TomlConfig(config);
        List<IModInfo> mods = toml.getConfigList("mods").stream().map(mod -> (IModInfo) new ModInfo(
                mod.<String>getConfigElement("modId").orElseThrow(),
                mod.<String>getConfigElement("displayName").orElse(""),
                new DefaultArtifactVersion(mod.<String>getConfigElement("version").orElse("0")))).toList();
        return new ModFile(mods, toml);
    }

    /** The classes of a mod file that carry {@code @Mod}. */
    private static List<Class<?>> modClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : walk.filter(path -> path.toString().endsWith(".class")).toList()) {
                // A byte search for the @Mod descriptor replaces Forge's annotation scan. The
                // isAnnotationPresent check then drops classes that merely refer to Mod, and
                // loading with initialize false runs no static initializers.
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod;"))
                    continue;
                String name = root.relativize(file).toString().replace(".class", "").replace('/', '.');
                Class<?> type = Class.forName(name, false, ForgeHost.class.getClassLoader());
                if (type.isAnnotationPresent(Mod.class)) found.add(type);
            }
        }
        return found;
    }

    private record ModInfo(String getModId, String getDisplayName, ArtifactVersion getVersion) implements IModInfo {
    }

    private record ModFile(List<IModInfo> getMods, IConfigurable getConfig) implements IModFileInfo {
    }

    /** A mods.toml table: tables read as maps, arrays of tables as lists, as Forge's own wrapper does. */
    private record TomlConfig(UnmodifiableConfig config) implements IConfigurable {
        @Override
        @SuppressWarnings("unchecked")
        public <T> Optional<T> getConfigElement(String... key) {
            Object value = config.get(List.of(key));
            return Optional.ofNullable((T) (value instanceof UnmodifiableConfig table ? table.valueMap() : value));
        }

        @Override
        public List<? extends IConfigurable> getConfigList(String... key) {
            return config.get(List.of(key)) instanceof List<?> list ? list.stream().filter(UnmodifiableConfig.class::isInstance)
                    .map(table -> new TomlConfig((UnmodifiableConfig) table)).toList() : List.of();
        }
    }
}
