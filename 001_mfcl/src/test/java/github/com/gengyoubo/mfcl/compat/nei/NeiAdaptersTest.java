package github.com.gengyoubo.mfcl.compat.nei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.host.ForgeHost;
import github.com.gengyoubo.mfcl.host.HostPlayer;
import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeServiceTest;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The NEI and CodeChicken adapters on the stand-ins for NotEnoughItems and CodeChickenCore, through the client start. */
class NeiAdaptersTest {
    @TempDir
    Path temp;

    @Test
    void bothAdaptersAreReadyAndTheNeiBrowserFindsTheSampleModsRecipesAndUsages() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("game"), "sample-legacy-mod-1.0.0.jar");
        // Both jars go beside the sample mod in mods/1.7.10.
        for (String mod : new String[] {"notenoughitems", "codechickencore"})
            Files.copy(Path.of("../stubs/" + mod + "/target/" + mod + "-stub-1.0.0.jar"), game.resolve("mods/1.7.10/" + mod + ".jar"));
        System.setProperty("mfcl.legacyRuntimeDir", LegacyRuntimeServiceTest.RUNTIME.toString());
        // Both properties stay set for the rest of the JVM and reach every later test in the same
        // process.
        System.setProperty("mfcl.legacyGui", "false");

        HostPlayer player = HostPlayer.join(ForgeHost.start(game, Dist.CLIENT), "Chicken");

        // The start writes each adapter's status to this report. The report text is the failure
        // message, so a status other than READY shows its details.
        JsonObject adapters = JsonParser.parseString(Files.readString(game.resolve("logs/mfcl/runtime-1.7.10.json")))
                .getAsJsonObject().getAsJsonObject("adapters");
        assertEquals("READY", adapters.getAsJsonObject("nei").get("status").getAsString(), adapters.toString());
        assertEquals("READY", adapters.getAsJsonObject("codechicken").get("status").getAsString(), adapters.toString());
        // endsWith and contains leave the prefix of the browser line free.
        assertTrue(player.act("nei gear").endsWith("[Sample Gear], 1 items   1/1]"));
        assertTrue(player.act("nei recipes 1").contains("Sample Gear, Recipes: 1, Shapeless Crafting, [Sample Copper Ore], [Sample Copper Ore], [Sample Gear]"));
        assertTrue(player.act("nei uses 1").contains("Sample Gear, Uses: 1, Shaped Crafting"));
        // The legacy furnace the host's recipes were projected into keeps the experience of the mod's own smelting.
        Class<?> furnace = ModernContentBridge.active().services().loader().loadClass("net.minecraft.item.crafting.FurnaceRecipes");
        Object recipes = furnace.getMethod("func_77602_a").invoke(null);
        // ItemStack comes from the furnace's own loader, so getMethod finds the parameter type the
        // legacy class declares.
        Method experience = furnace.getMethod("func_151398_b", furnace.getClassLoader().loadClass("net.minecraft.item.ItemStack"));
        // Every smelting output in the legacy furnace must carry 0.5 experience.
        for (Object output : ((Map<?, ?>) furnace.getMethod("func_77599_b").invoke(recipes)).values())
            assertEquals(0.5F, experience.invoke(recipes, output));
    }
}
