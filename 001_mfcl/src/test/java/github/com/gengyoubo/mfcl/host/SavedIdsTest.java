package github.com.gengyoubo.mfcl.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A saved world holding ids that the registries no longer have, loaded by the host example. */
class SavedIdsTest {
    @TempDir
    Path game;

    @Test
    void aBlockAndItemSavedUnderTheirEarlierLegacyIdAreReadAsTodaysAndAnUnansweredIdIsListed() throws Exception {
        // The Thaumcraft 4 stub jar is what registers the block and item, so the earlier id has
        // something to be read as today.
        Files.createDirectories(game.resolve("mods/1.7.10"));
        Files.copy(Path.of("../stubs/thaumcraft-4/target/thaumcraft-4-stub-1.0.0.jar"), game.resolve("mods/1.7.10/thaumcraft.jar"));
        // The earlier id is mfcl:legacy/ plus the lowercase hex of the 1.7.10 name's UTF-8 bytes;
        // "ab" would give mfcl:legacy/6162.
        String earlier = "mfcl:legacy/" + HexFormat.of().formatHex("Thaumcraft:blockBiomeShift".getBytes(StandardCharsets.UTF_8));
        CompoundTag blocks = new CompoundTag();
        blocks.m_128365_("0 64 0", saved("block", earlier));
        // No loaded mod answers this id, so the mappings listing must report it once, as 1x.
        blocks.m_128365_("1 64 0", saved("block", "mfcl:legacy/676f6e65"));
        // Keys are block positions "x y z". The file sits at world/<namespace>/<path>.dat of the
        // overworld's key.
        NbtIo.m_128944_(blocks, game.resolve("world/minecraft/overworld.dat").toFile());
        CompoundTag held = saved("id", earlier);
        // Two in the slot. The place command below uses one, which leaves the "holding 1"
        // asserted.
        held.m_128405_("Count", 2);
        CompoundTag inventory = new CompoundTag();
        inventory.m_128365_("0", held);
        CompoundTag player = new CompoundTag();
        player.m_128365_("Inventory", inventory);
        // The name-based UUID of "OfflinePlayer:Steve" names the file of the host's player, Steve.
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        NbtIo.m_128944_(player, game.resolve("world/playerdata/" + steve + ".dat").toFile());

        String output = PlayerActionsTest.host(game, "look 0 64 0", "place 2 64 0", "mfclapi mappings");

        assertTrue(output.contains("Host: Block{thaumcraft:block_biome_shift}"), output);
        assertTrue(output.contains("holding 1 thaumcraft:block_biome_shift"), output);
        assertTrue(output.contains("1x saved mfcl:legacy/676f6e65: saved world references an entry that is no longer loaded"), output);
    }

    private static CompoundTag saved(String key, String value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(key, value);
        return tag;
    }
}
