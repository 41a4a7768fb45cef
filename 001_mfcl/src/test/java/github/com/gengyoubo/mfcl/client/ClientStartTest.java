package github.com.gengyoubo.mfcl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import github.com.gengyoubo.mfcl.host.ForgeHost;
import github.com.gengyoubo.mfcl.host.HostPlayer;
import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeServiceTest;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the mod as the client, as the host example does, on legacy mods without a tile entity block. */
class ClientStartTest {
    /**
     * Each test method gets a fresh directory, so the copied jar never carries over between runs.
     */
    @TempDir
    Path temp;

    @Test
    void theClientStartsWithoutALegacyBlockEntityRendererWhenNoLegacyBlockHasATileEntity() throws Exception {
        // Legacy mods are read from mods/1.7.10 under the game root, which is why ForgeHost.start
        // gets the directory two levels up.
        Path game = Files.createDirectories(temp.resolve("game/mods/1.7.10"));
        // The relative path works only from the module directory, with the jar built beforehand.
        Files.copy(Path.of("../stubs/thaumcraft-4/target/thaumcraft-4-stub-1.0.0.jar"), game.resolve("thaumcraft.jar"));
        // System properties last for the whole JVM, so this one also stays set for later tests in
        // the same run.
        System.setProperty("mfcl.legacyRuntimeDir", LegacyRuntimeServiceTest.RUNTIME.toString());

        HostPlayer player = HostPlayer.join(ForgeHost.start(game.getParent().getParent(), Dist.CLIENT), "Azanor");

        // One mod is counted per version: the host's own on 1.20.1 and the copied jar on 1.7.10.
        assertEquals("Host: title [2 mods loaded (1.20.1: 1, 1.7.10: 1), Forge 47, Minecraft 1.20.1]", player.act("title"));
    }
}
