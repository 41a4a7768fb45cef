package mfcl.sample;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.client.registry.RenderingRegistry;

import net.minecraftforge.client.MinecraftForgeClient;

/** The sample's proxy on the client: registers its block, tile and item renderers, as legacy mods do. */
public final class SampleClient extends SampleProxy {
    @Override
    void registerRenderers() {
        FrameBlock.renderId = RenderingRegistry.getNextAvailableRenderId();
        RenderingRegistry.registerBlockHandler(new FrameRenderer());
        ClientRegistry.bindTileEntitySpecialRenderer(LampBlock.Tile.class, new LampRenderer());
        MinecraftForgeClient.registerItemRenderer(SampleMod.wand, new WandRenderer());
    }
}
