package github.com.gengyoubo.mfcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.host.ForgeHost;
import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeServiceTest;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the mod as the host example does (Forge's part), on the sample legacy mod. */
class ModStartTest {
    @TempDir
    Path temp;

    @Test
    void startsOnTheSampleLegacyModAndAnswersMfclapi() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("game"), "sample-legacy-mod-1.0.0.jar");
        // The property is process-wide and stays set for later tests. It has to be set before
        // start.
        System.setProperty("mfcl.legacyRuntimeDir", LegacyRuntimeServiceTest.RUNTIME.toString());

        MinecraftServer server = ForgeHost.start(game, Dist.DEDICATED_SERVER);

        assertTrue(BuiltInRegistries.f_256975_.m_7804_(new ResourceLocation("mfclsample:ore")));
        assertTrue(BuiltInRegistries.f_257033_.m_7804_(new ResourceLocation("mfclsample:gear")));
        assertEquals(3, server.m_129894_().m_44051_().size());
        // One tab per legacy tab, its icon and items in the legacy order; items without a tab in MFCL's own.
        assertEquals(List.of("mfclsample:mfclsample 1 mfclsample:gear [1 mfclsample:gear, 1 mfclsample:ore, 1 mfclsample:ore, "
                        + "1 mfclsample:ore, 1 mfclsample:ore]", "mfcl:unclassified_1_7_10 1 mfclsample:box [1 mfclsample:box, 1 mfclsample:counter, 1 mfclsample:frame, 1 mfclsample:lamp, 1 mfclsample:note, 1 mfclsample:paint, 1 mfclsample:tally, 1 mfclsample:wand]"),
                BuiltInRegistries.f_279662_.m_6579_().stream().map(tab -> tab.getKey().m_135782_() + " "
                        + tab.getValue().m_40787_() + " " + tab.getValue().m_260957_()).toList());
        List<String> feedback = new ArrayList<>();
        CommandSourceStack console = new CommandSourceStack(message -> feedback.add(message.getString()), 4);
        // The command returns 1 when it succeeds.
        assertEquals(1, server.m_129892_().m_230957_(console, "mfclapi"));
        assertTrue(feedback.stream().anyMatch(line -> line.contains("mfclsample")), feedback.toString());
        // The exact counts are those the sample legacy mod registers.
        assertTrue(feedback.contains("Legacy registries: 11 items, 7 blocks"), feedback.toString());
        assertEquals(1, server.m_129892_().m_230957_(console, "mfclapi dump"));
        assertTrue(Files.isRegularFile(game.resolve("logs/mfcl/diagnostics-1.7.10.json")));
    }

    @Test
    void aModernAddonRequiringAnAbsentLegacyModStopsTheStart() throws Exception {
        Path game = Files.createDirectories(temp.resolve("addon/mods"));
        // The addon requires a legacy mod that is not present, through an mfclDependencies entry.
        String toml = "modLoader=\"javafml\"\nloaderVersion=\"[47,)\"\nlicense=\"MIT\"\n[[mods]]\nmodId=\"addon\"\n"
                + "[[mfclDependencies.addon]]\nmodId=\"absentmod\"\nversionRange=\"[1.0,)\"\n";
        try (OutputStream out = Files.newOutputStream(game.resolve("addon.jar")); JarOutputStream jar = new JarOutputStream(out)) {
            jar.putNextEntry(new JarEntry("META-INF/mods.toml"));
            jar.write(toml.getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("mfcl.legacyRuntimeDir", LegacyRuntimeServiceTest.RUNTIME.toString());

        // The failure comes back wrapped in InvocationTargetException. The message checked below
        // is on its cause.
        InvocationTargetException stopped = assertThrows(InvocationTargetException.class,
                () -> ForgeHost.start(game.getParent(), Dist.DEDICATED_SERVER));

        assertTrue(stopped.getCause().getMessage().contains("mfclDependencies.addon[0]: requires original Forge 1.7.10 mod absentmod"),
                stopped.getCause().getMessage());
    }
}
