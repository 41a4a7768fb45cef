/*
 * Wires client-side hooks for legacy content held by a ModernContentBridge onto a Forge event bus.
 * Scan notifications and tooltips are installed at once, while block entity renderers, baked
 * models, the menu screen, item properties and item tints are registered by listeners that run
 * when the bus later posts those events. Every listener reads the same bridge for declarations,
 * registered blocks and items, and services. A system property can also install one test probe.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class ClientContentBridge {
    private ClientContentBridge() {
    }

    /**
     * Must run before the bus posts the renderer, model, setup and color events, because most of
     * the work is done by the listeners added here.
     */
    public static void install(ModernContentBridge bridge, IEventBus bus) {
        LegacyScanNotifications.install(bridge);
        LegacyItemTooltips.install(bridge);
        bus.addListener((EntityRenderersEvent.RegisterRenderers event) -> {
            // The renderer is registered only when at least one declared block is a tile entity,
            // so tileType is not used when no block needs it.
            if (bridge.declarations().blocks().stream().anyMatch(LegacyContent.Block::tileEntity))
                event.registerBlockEntityRenderer(bridge.tileType(), context -> new LegacyBlockEntityRenderer(bridge));
        });
        bus.addListener((ModelEvent.ModifyBakingResult event) -> {
            for (LegacyContent.Block declaration : bridge.declarations().blocks()) {
                for (BlockState state : bridge.blocks().get(declaration.key()).m_49965_().m_61056_()) {
                    // The state's metadata value decides whether legacy rendering applies to this
                    // particular state.
                    int metadata = state.m_61143_(ModernContentBridge.METADATA);
                    if (!bridge.blockRendering().supports(declaration.key(), metadata)) {
                        continue;
                    }
                    ModelResourceLocation location = BlockModelShaper.m_110889_(ModernContentBridge.id(declaration.key()), state);
                    // computeIfPresent skips locations with no baked model. Existing models are
                    // replaced by a wrapper that receives the original model, the block key and
                    // the metadata.
                    event.getModels().computeIfPresent(location, (id, original) -> new LegacyBlockModel(original, bridge, declaration.key(), metadata));
                }
            }
        });
        // enqueueWork defers the screen and property registration to the main thread.
        bus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(() -> {
            MenuScreens.m_96206_(bridge.deviceMenuType(), LegacyDeviceScreen::new);
            for (LegacyContent.Item entry : bridge.declarations().items()) {
                // Expose the item metadata as a property for model overrides.
                net.minecraft.client.renderer.item.ItemProperties.register(bridge.items().get(entry.key()),
                    new net.minecraft.resources.ResourceLocation("mfcl", "metadata"),
                    (stack, level, entity, seed) -> ModernContentBridge.metadata(stack));
            }
        }));
        bus.addListener((RegisterColorHandlersEvent.Item event) -> {
            for (LegacyContent.Item entry : bridge.declarations().items()) {
                event.register((stack, tint) -> {
                        try {
                            // Any failure from the tint service is rethrown unchecked, with the
                            // item key in the message.
                            return bridge.services().items().itemColor(bridge.renderSnapshot(stack), tint);
                        } catch (Exception failure) {
                            throw new IllegalStateException("Cannot evaluate original item tint: " + entry.key(), failure);
                        }
                    },
                    bridge.items().get(entry.key()));
            }
        });
        // Only the first true property in this order installs a probe. For example, if both
        // mfcl.test.biomes and mfcl.test.device are true, only the biome probe installs.
        // Boolean.getBoolean returns false for an absent property.
        if (Boolean.getBoolean("mfcl.test.biomes")) {
            BiomeHostSmokeProbe.install(bridge);
        } else if (Boolean.getBoolean("mfcl.test.device")) {
            DeviceHostSmokeProbe.install(bridge);
        } else if (Boolean.getBoolean("mfcl.test.tooltip")) {
            TooltipHostSmokeProbe.install(bridge);
        } else if (Boolean.getBoolean("mfcl.test.api")) {
            ApiHostSmokeProbe.install();
        } else if (Boolean.getBoolean("mfcl.test.crafting")) {
            CraftingHostSmokeProbe.install(bridge);
        } else if (Boolean.getBoolean("mfcl.test.scanner")) {
            ScannerHostSmokeProbe.install(bridge);
        } else if (Boolean.getBoolean("mfcl.test.book")) {
            BookHostSmokeProbe.install(bridge);
        } else if (Boolean.getBoolean("mfcl.test.logic")) {
            LogicHostSmokeProbe.install(bridge);
        } else if (Boolean.getBoolean("mfcl.test.content")) {
            ContentHostSmokeProbe.install(bridge);
        }
    }
}
