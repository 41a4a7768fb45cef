// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.block.BlockModelShaper: model ids of block states.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockModelShaper {
    private BlockModelShaper() {}

    /** stateToModelLocation: the variant is the state's text form. */
    public static ModelResourceLocation m_110889_(ResourceLocation block, BlockState state) {
        return new ModelResourceLocation(block, String.valueOf(state));
    }
}
