// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.block.BlockModelShaper: model ids of block states.
package net.minecraft.client.renderer.block;

import java.util.stream.Collectors;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockModelShaper {
    private BlockModelShaper() {}

    /** stateToModelLocation: the variant is the state's properties, {@code name=value} joined by commas. */
    public static ModelResourceLocation m_110889_(ResourceLocation block, BlockState state) {
        return new ModelResourceLocation(block, state.m_61148_().entrySet().stream()
                .map(value -> value.getKey().m_61708_() + "=" + value.getValue()).collect(Collectors.joining(",")));
    }
}
