// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.block.BlockRenderDispatcher: a state's model is the baked model of its location.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockRenderDispatcher {
    private final ModelManager models;

    public BlockRenderDispatcher(ModelManager models) {
        this.models = models;
    }

    /** getBlockModel */
    public BakedModel m_110910_(BlockState state) {
        return models.m_119422_(BlockModelShaper.m_110889_(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()), state));
    }
}
