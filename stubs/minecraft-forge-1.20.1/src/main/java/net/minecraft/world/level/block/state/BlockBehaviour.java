// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockBehaviour: block settings.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        float hardness;
        float resistance;
        ToIntFunction<BlockState> light = state -> 0;
        boolean occludes = true;

        /** of */
        public static Properties m_284310_() { return new Properties(); }

        /** strength */
        public Properties m_60913_(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        /** lightLevel */
        public Properties m_60953_(ToIntFunction<BlockState> light) {
            this.light = light;
            return this;
        }

        /** noOcclusion */
        public Properties m_60955_() {
            occludes = false;
            return this;
        }
    }
}
