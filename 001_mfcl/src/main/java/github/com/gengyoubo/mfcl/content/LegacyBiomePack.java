/*
 * Writes data-pack JSON for the legacy biome definitions by copying vanilla biome files and
 * overriding climate and colours. Each biome gets its own file and is listed in the overworld
 * biome tag. When both special biomes exist and either has a positive weight, the three overworld
 * world presets are rewritten so their biome source is wrapped in a custom source type. The
 * definitions are also written to mfcl-biomes.json, and every template is read fresh through
 * vanilla().
 */
package github.com.gengyoubo.mfcl.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.com.gengyoubo.mfcl.bridge.LegacyBiomes;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.repository.ServerPacksSource;
import net.minecraft.server.packs.resources.IoSupplier;

/** Generates biome and world preset JSON from vanilla templates for the legacy biome definitions. */
final class LegacyBiomePack {
    private LegacyBiomePack() {}

    static void generate(LegacyContentPack pack, LegacyBiomes biomes) throws IOException {
        List<LegacyBiomes.Definition> definitions = biomes.definitions();
        // With no definitions, nothing is written at all, not even mfcl-biomes.json.
        if (definitions.isEmpty()) return;
        for (LegacyBiomes.Definition biome : definitions) {
            // Only the magical forest starts from the forest template and keeps its spawn
            // settings. Every other biome starts from plains, with spawners and spawn costs
            // replaced by empty objects.
            boolean forest = biome.key().equals("thaumcraft:magical_forest");
            JsonObject json = vanilla("worldgen/biome/" + (forest ? "forest.json" : "plains.json"));
            json.addProperty("temperature", biome.temperature());
            json.addProperty("downfall", biome.downfall());
            json.addProperty("has_precipitation", biome.precipitation());
            JsonObject effects = json.getAsJsonObject("effects");
            effects.addProperty("grass_color", biome.grass());
            effects.addProperty("foliage_color", biome.foliage());
            effects.addProperty("water_color", biome.water());
            effects.addProperty("sky_color", biome.sky());
            if (!forest) {
                json.add("spawners", new JsonObject());
                json.add("spawn_costs", new JsonObject());
            }
            ResourceLocation id = ModernContentBridge.id(biome.key());
            // The output path is built from the id's namespace and path, under worldgen/biome.
            pack.json("data/" + id.m_135827_() + "/worldgen/biome/" + id.m_135815_() + ".json", json);
            // Lists every definition except thaumcraft:eldritch, with replace false. Each pass of
            // the loop writes the same path with the same content.
            pack.json("data/minecraft/tags/worldgen/biome/is_overworld.json", Map.of(
                    "replace", false,
                    "values", definitions.stream().filter(b -> !b.key().equals("thaumcraft:eldritch"))
                            .map(LegacyBiomes.Definition::key).toList()));
        }
        Optional<LegacyBiomes.Definition> forest = definitions.stream()
                .filter(b -> b.key().equals("thaumcraft:magical_forest")).findFirst();
        Optional<LegacyBiomes.Definition> taint = definitions.stream()
                .filter(b -> b.key().equals("thaumcraft:tainted_land")).findFirst();
        // Both biomes must be defined, and at least one must have a weight above zero, before any
        // preset is changed.
        if (forest.isPresent() && taint.isPresent() && (forest.get().weight() > 0 || taint.get().weight() > 0)) {
            for (String preset : List.of("normal", "large_biomes", "amplified")) {
                JsonObject json = vanilla("worldgen/world_preset/" + preset + ".json");
                JsonObject generator = json.getAsJsonObject("dimensions").getAsJsonObject("minecraft:overworld")
                        .getAsJsonObject("generator");
                JsonObject wrapper = new JsonObject();
                wrapper.addProperty("type", "mfcl:thaumcraft_biomes");
                // The preset's original biome source goes inside the wrapper, next to both biome
                // keys and weights, so the custom type gets all of them.
                wrapper.add("source", generator.get("biome_source"));
                wrapper.addProperty("magical_forest", forest.get().key());
                wrapper.addProperty("tainted_land", taint.get().key());
                wrapper.addProperty("forest_weight", forest.get().weight());
                wrapper.addProperty("taint_weight", taint.get().weight());
                generator.add("biome_source", wrapper);
                pack.json("data/minecraft/worldgen/world_preset/" + preset + ".json", json);
            }
        }
        pack.json("mfcl-biomes.json", definitions);
    }

    /**
     * Opens the built-in vanilla resources on each call and closes them after one read. A missing
     * template throws FileNotFoundException instead of returning null.
     */
    private static JsonObject vanilla(String path) throws IOException {
        try (VanillaPackResources resources = ServerPacksSource.m_246173_()) {
            IoSupplier<InputStream> supplier = resources.m_214146_(PackType.SERVER_DATA, new ResourceLocation("minecraft:" + path));
            if (supplier == null) throw new FileNotFoundException("Vanilla worldgen template: " + path);
            try (InputStream in = supplier.m_247737_()) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
    }
}
