// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.presets.WorldPreset: an overworld to make worlds with.
package net.minecraft.world.level.levelgen.presets;

import java.util.Optional;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPreset {
    private final LevelStem overworld;

    public WorldPreset(LevelStem overworld) { this.overworld = overworld; }

    /** createWorldDimensions */
    public WorldDimensions m_247748_() { return new WorldDimensions(overworld); }

    /** overworld */
    public Optional<LevelStem> m_226420_() { return Optional.of(overworld); }
}
