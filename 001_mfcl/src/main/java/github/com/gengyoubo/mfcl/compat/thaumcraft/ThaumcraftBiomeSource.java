/*
 * Wraps another biome source and, for each position, either substitutes one of two extra biomes or
 * defers to the wrapped source. A fixed hash of the position's region picks a roll in 0..99. Rolls
 * below the forest weight choose the magical forest, the next taint-weight rolls choose the
 * tainted land, and the rest go to the wrapped source. The codec stores the wrapped source, both
 * holders and both weights, so the same mix is rebuilt on load.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/** Wraps a biome source and mixes Thaumcraft's magical forest and tainted land into it by their original weights. */
public final class ThaumcraftBiomeSource extends BiomeSource {
    public static final Codec<ThaumcraftBiomeSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BiomeSource.f_47888_.fieldOf("source").forGetter(biomes -> biomes.source),
            Biome.f_47431_.fieldOf("magical_forest").forGetter(biomes -> biomes.magicalForest),
            Biome.f_47431_.fieldOf("tainted_land").forGetter(biomes -> biomes.taintedLand),
            Codec.INT.fieldOf("forest_weight").forGetter(biomes -> biomes.forestWeight),
            Codec.INT.fieldOf("taint_weight").forGetter(biomes -> biomes.taintWeight))
            .apply(instance, ThaumcraftBiomeSource::new));
    // Weights count out of 100: 1.7.10 gives each of its ten or so overworld biomes weight 10.
    private static final int TOTAL_WEIGHT = 100;
    private final BiomeSource source;
    private final Holder<Biome> magicalForest;
    private final Holder<Biome> taintedLand;
    private final int forestWeight;
    private final int taintWeight;

    public ThaumcraftBiomeSource(BiomeSource source, Holder<Biome> magicalForest, Holder<Biome> taintedLand,
                                 int forestWeight, int taintWeight) {
        this.source = source;
        this.magicalForest = magicalForest;
        this.taintedLand = taintedLand;
        this.forestWeight = forestWeight;
        this.taintWeight = taintWeight;
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        // A biome whose weight is 0 or less is left out of the possible biomes, and the roll below
        // can never pick it either.
        return Stream.concat(source.m_207840_().stream(), Stream.of(forestWeight > 0 ? magicalForest : null,
                taintWeight > 0 ? taintedLand : null).filter(biome -> biome != null));
    }

    @Override
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        // One roll per region of 16x16 quarts (64 blocks), the same for every seed and load.
        long region = (x >> 4) * 341873128712L + (z >> 4) * 132897987541L;
        // Only x and z feed the hash, so every height in a region gets the same roll. floorMod
        // keeps the roll in 0..99 even when the long arithmetic wraps negative. For example,
        // forest 2 and taint 1 give rolls 0 and 1 to the forest, 2 to taint and 3 to 99 to the
        // wrapped source.
        int roll = (int) Math.floorMod((region * region * 42317861L + region * 11L) >> 16, (long) TOTAL_WEIGHT);
        if (roll < forestWeight) return magicalForest;
        if (roll < forestWeight + taintWeight) return taintedLand;
        return source.m_203407_(x, y, z, sampler);
    }
}
