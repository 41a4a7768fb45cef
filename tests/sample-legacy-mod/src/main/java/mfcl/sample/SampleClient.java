package mfcl.sample;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.client.registry.RenderingRegistry;

/** The sample's proxy on the client: registers its block and tile renderers, as legacy mods do. */
public final class SampleClient extends SampleProxy {
    @Override
    void registerRenderers() {
        FrameBlock.renderId = RenderingRegistry.getNextAvailableRenderId();
        RenderingRegistry.registerBlockHandler(new FrameRenderer());
        ClientRegistry.bindTileEntitySpecialRenderer(LampBlock.Tile.class, new LampRenderer());
    }
}
