// Host example: what Forge 47 does with a world's saved registry ids when the server loads it, on the stand-in, and no more.
package github.com.gengyoubo.mfcl.host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.MissingMappingsEvent;

/** The saved ids that the registries lack, handed to Forge's missing mappings event before the world is read. */
final class HostSavedIds {
    private HostSavedIds() {
    }

    /**
     * The overworld's saved block ids and the players' saved item ids: those a registry lacks go to one
     * {@link MissingMappingsEvent} for it on Forge's bus; a remapped one becomes an alias of its target, as Forge adds it.
     * The others stay as Forge leaves them: read as the registry's default, air.
     */
    static void load() throws IOException {
        Path world = MinecraftServer.worldDirectory();
        if (world == null) return;
        ResourceLocation overworld = Level.f_46428_.m_135782_();
        Set<ResourceLocation> blocks = saved(Stream.of(world.resolve(overworld.m_135827_()).resolve(overworld.m_135815_() + ".dat")), tag -> tag, "block");
        Path players = world.resolve("playerdata");
        Set<ResourceLocation> items;
        try (Stream<Path> files = Files.isDirectory(players) ? Files.list(players) : Stream.empty()) {
            items = saved(files, tag -> tag.m_128469_("Inventory"), "id");
        }
        missing(BuiltInRegistries.f_256975_, blocks);
        missing(BuiltInRegistries.f_257033_, items);
    }

    /** The ids under {@code name} of each saved entry (a level's blocks by position, a player's inventory by slot). */
    private static Set<ResourceLocation> saved(Stream<Path> files, UnaryOperator<CompoundTag> entriesOf, String name) throws IOException {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (Path file : files.filter(Files::isRegularFile).toList()) {
            CompoundTag entries = entriesOf.apply(NbtIo.m_128937_(file.toFile()));
            for (String key : entries.m_128431_()) ids.add(new ResourceLocation(entries.m_128469_(key).m_128461_(name)));
        }
        return ids;
    }

    private static <T> void missing(Registry<T> registry, Set<ResourceLocation> saved) {
        List<MissingMappingsEvent.Mapping<T>> missing = saved.stream().filter(id -> !registry.m_7804_(id))
                .map(MissingMappingsEvent.Mapping<T>::new).toList();
        if (missing.isEmpty()) return;
        MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(registry.m_123023_(), new ArrayList<>(missing)));
        for (MissingMappingsEvent.Mapping<T> mapping : missing)
            if (mapping.target() != null) registry.addAlias(mapping.getKey(), registry.m_7981_(mapping.target()));
    }
}
