// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeSource: the biomes a generator places.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public abstract class BiomeSource implements BiomeResolver {
    /** CODEC: the source's {@code type} names the codec (in the biome source registry) that reads the rest. */
    public static final Codec<BiomeSource> f_47888_ = new Codec<>() {
        @Override public <T> DataResult<BiomeSource> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> ops.getStringValue(map.get("type"))).flatMap(type -> {
                Codec<? extends BiomeSource> codec = BuiltInRegistries.registry(Registries.f_256826_).m_7745_(new ResourceLocation(type));
                return codec == null ? DataResult.error(() -> "Unknown biome source type " + type) : codec.parse(ops, input).map(source -> source);
            });
        }
    };

    protected BiomeSource() {}

    /** codec */
    protected abstract Codec<? extends BiomeSource> m_5820_();

    /** collectPossibleBiomes */
    protected abstract Stream<Holder<Biome>> m_274359_();

    public Set<Holder<Biome>> m_207840_() { return m_274359_().collect(Collectors.toCollection(LinkedHashSet::new)); }

    /** getNoiseBiome, in quart (4-block) coordinates. */
    @Override public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
}
