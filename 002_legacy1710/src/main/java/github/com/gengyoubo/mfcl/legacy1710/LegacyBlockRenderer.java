package github.com.gengyoubo.mfcl.legacy1710;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** Renders a legacy block's inventory model through Forge's RenderingRegistry. */
public final class LegacyBlockRenderer {
    /**
     * Returns false if the key is not registered or there is no RenderingRegistry instance.
     * Reflection failures propagate to the caller.
     */
    public boolean renderInventory(String blockKey, int metadata, int modelId) throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        Class<?> block = loader.loadClass("net.minecraft.block.Block");
        Object registry = block.getField("field_149771_c").get(null);
        Object legacyBlock = registry.getClass().getMethod("func_82594_a", String.class).invoke(registry, blockKey);
        if (legacyBlock == null) {
            return false;
        }
        int renderType = (Integer)block.getMethod("func_149645_b").invoke(legacyBlock);
        Class<?> renderRegistry = loader.loadClass("cpw.mods.fml.client.registry.RenderingRegistry");
        Object renderingRegistry = renderRegistry.getMethod("instance").invoke(null);
        if (renderingRegistry == null) {
            return false;
        }
        Class<?> renderBlocks = loader.loadClass("net.minecraft.client.renderer.RenderBlocks");
        Class<?> blockAccess = loader.loadClass("net.minecraft.world.IBlockAccess");
        Object air = loader.loadClass("net.minecraft.init.Blocks").getField("field_150350_a").get(null);
        Object world = Proxy.newProxyInstance(loader, new Class<?>[]{blockAccess}, (proxy, method, args) -> {
            if (method.getName().equals("func_147439_a")) return air;
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            // Primitive return types need a boxed value, because returning null for a primitive
            // makes the proxy call throw.
            if (type == int.class) return 0;
            if (type == float.class) return 0.0F;
            if (type == double.class) return 0.0D;
            if (type == long.class) return 0L;
            return null;
        });
        Object renderer = renderBlocks.getConstructor(blockAccess).newInstance(world);
        Method render = renderRegistry.getMethod("renderInventoryBlock", renderBlocks, block, int.class, int.class);
        render.invoke(renderingRegistry, renderer, legacyBlock, metadata, renderType);
        return true;
    }
}
