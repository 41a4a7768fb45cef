package github.com.gengyoubo.mfcl.compat.thaumcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.com.gengyoubo.mfcl.content.HostBiomeQueries;
import github.com.gengyoubo.mfcl.host.ForgeHost;
import github.com.gengyoubo.mfcl.host.HostPlayer;
import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeServiceTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Thaumcraft adapter on the Thaumcraft stand-in, as the start joins it. */
class ThaumcraftAdapterTest {
    @TempDir
    Path temp;

    @Test
    void registersThaumcraftsBiomesIntoThePackAndItsBiomeChangesReachTheHostLevel() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("game"), "sample-legacy-mod-1.0.0.jar");
        // The same jar as the client start test is needed, and it must be built before this runs.
        Files.copy(Path.of("../stubs/thaumcraft-4/target/thaumcraft-4-stub-1.0.0.jar"), game.resolve("mods/1.7.10/thaumcraft.jar"));
        System.setProperty("mfcl.legacyRuntimeDir", LegacyRuntimeServiceTest.RUNTIME.toString());

        // The server is kept so its level can be queried after the player acts.
        MinecraftServer server = ForgeHost.start(game, Dist.DEDICATED_SERVER);

        JsonObject adapter = JsonParser.parseString(Files.readString(game.resolve("logs/mfcl/runtime-1.7.10.json"))).getAsJsonObject()
                .getAsJsonObject("adapters").getAsJsonObject("thaumcraft");
        assertEquals("READY", adapter.get("status").getAsString(), adapter.toString());
        Path pack;
        // Files.list has no set order, so taking the first entry relies on there being exactly one
        // generated pack. The try closes the directory stream.
        try (Stream<Path> packs = Files.list(game.resolve("mfcl/generated-packs"))) {
            pack = packs.findFirst().orElseThrow();
        }
        for (String biome : List.of("magical_forest", "tainted_land", "eerie", "eldritch"))
            assertTrue(Files.isRegularFile(pack.resolve("data/thaumcraft/worldgen/biome/" + biome + ".json")), biome);
        // The normal preset's overworld biome source is wrapped in the mfcl:thaumcraft_biomes type
        // with forest weight 5 and taint weight 2.
        JsonObject wrapper = JsonParser.parseString(Files.readString(pack.resolve("data/minecraft/worldgen/world_preset/normal.json")))
                .getAsJsonObject().getAsJsonObject("dimensions").getAsJsonObject("minecraft:overworld")
                .getAsJsonObject("generator").getAsJsonObject("biome_source");
        assertEquals("mfcl:thaumcraft_biomes", wrapper.get("type").getAsString());
        assertEquals(5, wrapper.get("forest_weight").getAsInt());
        assertEquals(2, wrapper.get("taint_weight").getAsInt());

        HostPlayer player = HostPlayer.join(server, "Azanor");
        player.act("hold thaumcraft:block_biome_shift");
        player.act("place 9 64 9");
        // Using the placed block changes the biome where it stands. The column 21,9 lies twelve
        // blocks away on x and must keep plains.
        assertEquals("Host: use CONSUME", player.act("use 9 64 9"));
        assertEquals("thaumcraft:magical_forest", HostBiomeQueries.key(server.m_129783_(), 9, 9));
        assertEquals("minecraft:plains", HostBiomeQueries.key(server.m_129783_(), 21, 9));
    }
}
