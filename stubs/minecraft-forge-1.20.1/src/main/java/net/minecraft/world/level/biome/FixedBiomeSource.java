// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.FixedBiomeSource: one biome everywhere.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public class FixedBiomeSource extends BiomeSource {
    /** CODEC: {@code {"type": "minecraft:fixed", "biome": <id>}}. */
    public static final Codec<FixedBiomeSource> f_48251_ = new Codec<>() {
        @Override public <T> DataResult<FixedBiomeSource> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> Biome.f_47431_.fieldOf("biome").decode(ops, map)).map(FixedBiomeSource::new);
        }
    };
    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) { this.biome = biome; }

    @Override protected Codec<? extends BiomeSource> m_5820_() { return f_48251_; }

    @Override protected Stream<Holder<Biome>> m_274359_() { return Stream.of(biome); }

    @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return biome; }
}
