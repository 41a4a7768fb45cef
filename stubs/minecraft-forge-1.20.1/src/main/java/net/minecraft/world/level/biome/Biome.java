// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biome: its colors.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biome {
    /** CODEC: a biome by its id in the biome registry. */
    public static final Codec<Holder<Biome>> f_47431_ = new Codec<>() {
        @Override public <T> DataResult<Holder<Biome>> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(id -> {
                ResourceLocation location = ResourceLocation.m_135820_(id);
                return location == null || !BuiltInRegistries.registry(Registries.f_256952_).m_7804_(location)
                        ? DataResult.error(() -> "Unknown biome " + id)
                        : DataResult.success(BuiltInRegistries.registry(Registries.f_256952_).m_246971_(ResourceKey.m_135785_(Registries.f_256952_, location)));
            });
        }
    };
    private final int grass;
    private final int foliage;
    private final int water;

    /** Host entry point: a biome with its colors. */
    public Biome(int grass, int foliage, int water) {
        this.grass = grass;
        this.foliage = foliage;
        this.water = water;
    }

    /**
     * Ignores x and z and returns the stored color; in Minecraft the biome's grass color modifier
     * can make it vary with position.
     */
    public int m_47464_(double x, double z) { return grass; }

    public int m_47542_() { return foliage; }

    public int m_47560_() { return water; }
}
