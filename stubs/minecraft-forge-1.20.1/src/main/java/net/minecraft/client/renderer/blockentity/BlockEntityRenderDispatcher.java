// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: the block entity renderers made on resource reload.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderDispatcher implements ResourceManagerReloadListener {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();

    /** getRenderer: the renderer of the block entity's type, or null. */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.m_58903_());
    }

    /** onResourceManagerReload: makes the renderers of the registered providers. */
    @Override public void m_6213_(ResourceManager manager) {
        renderers = BlockEntityRenderers.m_173598_(new BlockEntityRendererProvider.Context());
    }
}
