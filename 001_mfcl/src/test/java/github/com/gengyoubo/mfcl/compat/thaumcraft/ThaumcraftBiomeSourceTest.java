package github.com.gengyoubo.mfcl.compat.thaumcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.FixedBiomeSource;

import org.junit.jupiter.api.Test;

class ThaumcraftBiomeSourceTest {
    /**
     * The registry is shared, so biome() registers into it for every test that calls it.
     */
    private static final Registry<Biome> BIOMES = BuiltInRegistries.registry(Registries.f_256952_);
    private static final Climate.Sampler SAMPLER = new Climate.Sampler();

    private static Holder<Biome> biome(String id) {
        BIOMES.register(new ResourceLocation(id), new Biome(0, 0, 0));
        return BIOMES.m_246971_(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id)));
    }

    /**
     * With both weights at 0 the wrapper lists only the wrapped biome and returns it at every
     * sampled point.
     */
    @Test
    void zeroWeightsKeepTheWrappedSource() {
        Holder<Biome> plains = BIOMES.m_246971_(Biomes.f_48202_);
        ThaumcraftBiomeSource source = new ThaumcraftBiomeSource(new FixedBiomeSource(plains),
                biome("thaumcraft:magical_forest"), biome("thaumcraft:tainted_land"), 0, 0);
        assertEquals(Set.of(plains), source.m_207840_());
        // The samples run x from -200 to 193 in steps of 7, with z = -x.
        for (int x = -200; x < 200; x += 7) assertSame(plains, source.m_203407_(x, 16, -x, SAMPLER));
    }

    @Test
    void codecReadsThePresetWrapperAndMixesInBothBiomes() {
        Holder<Biome> forest = biome("thaumcraft:magical_forest");
        Holder<Biome> taint = biome("thaumcraft:tainted_land");
        // This is the wrapper shape the adapter writes into the preset. The possible biomes are
        // plains plus both Thaumcraft biomes, 3 in all.
        ThaumcraftBiomeSource source = ThaumcraftBiomeSource.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("""
                {"type": "mfcl:thaumcraft_biomes", "source": {"type": "minecraft:fixed", "biome": "minecraft:plains"},
                 "magical_forest": "thaumcraft:magical_forest", "tainted_land": "thaumcraft:tainted_land",
                 "forest_weight": 50, "taint_weight": 50}""")).result().orElseThrow();
        assertEquals(3, source.m_207840_().size());
        Set<Holder<Biome>> seen = new HashSet<>();
        // With weights 50 and 50, none of the 64 samples along this diagonal may fall back to
        // plains.
        for (int x = -2048; x < 2048; x += 64) seen.add(source.m_203407_(x, 16, x / 3, SAMPLER));
        assertEquals(Set.of(forest, taint), seen);
    }
}
