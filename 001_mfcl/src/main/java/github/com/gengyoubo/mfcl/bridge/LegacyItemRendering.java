/*
 * Looks up the Forge item-renderer types and ForgeHooksClient render methods once in the
 * constructor. It also caches the client, its player, its texture manager and one new
 * RenderBlocks. render dispatches on the render type's enum name: it applies a LegacyWorldGraphics
 * transform for that view and then invokes the matching hook. playerSkin is static and consults a
 * thread-local flag that is set only while a first-person hook runs on that thread.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Method;
import java.util.Random;

/// Drives the real 1.7.10 item-renderer SPI through Forge's client hooks.
/// While a first-person item is being rendered on this thread, the skin hook
/// returns the bridge's player skin texture.
public final class LegacyItemRendering {
    public static final String PLAYER_SKIN = "mfcl:textures/bridge/player_skin.png";
    /**
     * Per-thread flag, so a first-person render on one thread does not change skin lookups on
     * another.
     */
    private static final ThreadLocal<Boolean> CAPTURING_PLAYER = new ThreadLocal<>();

    private final ClassLoader loader;
    private final Class<?> stackType, itemType, renderType, rendererType, blocksType, entityType, helperType;
    /**
     * The player is captured once here; the ENTITY case reads its current world on every call.
     */
    private final Object client, player, blocks, textures;
    private final Method shouldUseRenderHelper, renderInventoryItem, renderEquippedItem, renderEntityItem;

    public LegacyItemRendering(ClassLoader loader) throws Exception {
        this.loader = loader;
        stackType = loader.loadClass("net.minecraft.item.ItemStack");
        itemType = loader.loadClass("net.minecraft.item.Item");
        renderType = loader.loadClass("net.minecraftforge.client.IItemRenderer$ItemRenderType");
        rendererType = loader.loadClass("net.minecraftforge.client.IItemRenderer");
        helperType = loader.loadClass("net.minecraftforge.client.IItemRenderer$ItemRendererHelper");
        blocksType = loader.loadClass("net.minecraft.client.renderer.RenderBlocks");
        entityType = loader.loadClass("net.minecraft.entity.EntityLivingBase");
        var mc = loader.loadClass("net.minecraft.client.Minecraft");
        client = mc.getMethod("func_71410_x").invoke(null);
        player = mc.getField("field_71439_g").get(client);
        textures = mc.getField("field_71446_o").get(client);
        // A single RenderBlocks instance is reused by every render call on this object.
        blocks = blocksType.getConstructor().newInstance();
        shouldUseRenderHelper = rendererType.getMethod("shouldUseRenderHelper", renderType, stackType, helperType);
        var hooks = loader.loadClass("net.minecraftforge.client.ForgeHooksClient");
        renderInventoryItem = hooks.getMethod("renderInventoryItem", blocksType,
                loader.loadClass("net.minecraft.client.renderer.texture.TextureManager"),
                stackType, boolean.class, float.class, float.class, float.class);
        renderEquippedItem = hooks.getMethod("renderEquippedItem", renderType, rendererType,
                blocksType, entityType, stackType);
        renderEntityItem = hooks.getMethod("renderEntityItem", loader.loadClass("net.minecraft.entity.item.EntityItem"),
                stackType, float.class, float.class, Random.class,
                loader.loadClass("net.minecraft.client.renderer.texture.TextureManager"),
                blocksType, int.class);
    }

    public static Object playerSkin(Object player) throws Exception {
        // Boolean.TRUE.equals also covers the unset (null) case, so this returns null outside
        // first-person rendering.
        if (!Boolean.TRUE.equals(CAPTURING_PLAYER.get())) return null;
        // ResourceLocation is loaded through the player's own class loader, so the returned object
        // belongs to the same legacy type set as the player.
        return player.getClass().getClassLoader()
                .loadClass("net.minecraft.util.ResourceLocation")
                .getConstructor(String.class).newInstance(PLAYER_SKIN);
    }

    public void render(Object type, Object renderer, Object stack) throws Exception {
        switch (((Enum<?>) type).name()) {
            case "INVENTORY" -> {
                // Map the 16-pixel inventory space into the unit slot, flipping Y.
                LegacyWorldGraphics.translate(-0.5, 0.5, 0.1875);
                // The translate comes before the scale, so inventory pixel (0,0) lands at (-0.5,
                // 0.5) and pixel (16,16) at (-0.5+16*0.0625, 0.5-16*0.0625) = (0.5, -0.5).
                LegacyWorldGraphics.scale(0.0625, -0.0625, 0.0625);
                renderInventoryItem.invoke(null, blocks, textures, stack, true, 0f, 0f, 0f);
            }
            case "EQUIPPED" -> {
                // The third-person transform must be applied before the hook draws, since the hook
                // renders in the current transform.
                thirdPerson(type, renderer, stack);
                renderEquippedItem.invoke(null, type, renderer, blocks, player, stack);
            }
            case "EQUIPPED_FIRST_PERSON" -> {
                LegacyWorldGraphics.rotate(45, 0, 1, 0);
                LegacyWorldGraphics.scale(0.4, 0.4, 0.4);
                // The flag is removed in finally, so a hook that throws cannot leave this thread
                // reporting the bridge skin.
                CAPTURING_PLAYER.set(true);
                try { renderEquippedItem.invoke(null, type, renderer, blocks, player, stack); }
                finally { CAPTURING_PLAYER.remove(); }
            }
            case "ENTITY" -> {
                var world = loader.loadClass("net.minecraft.world.World");
                // The dropped entity is built in the player's current world at the origin. When a
                // LegacyInventoryContext is open, that world is its preview world.
                var oldWorld = loader.loadClass("net.minecraft.entity.Entity")
                        .getField("field_70170_p").get(player);
                var dropped = loader.loadClass("net.minecraft.entity.item.EntityItem")
                        .getConstructor(world, double.class, double.class, double.class, stackType)
                        .newInstance(oldWorld, 0d, 0d, 0d, stack);
                // The Random is created with a fixed seed on each call, so the hook gets the same
                // random sequence every frame.
                renderEntityItem.invoke(null, dropped, stack, 0f, 0f, new Random(0xBB), textures, blocks, 1);
            }
            // Any render type not handled above is rejected with its enum name.
            default -> throw new IllegalArgumentException(((Enum<?>) type).name());
        }
    }

    /**
     * Chooses one of three third-person poses: block-like, items for which func_77662_d is true,
     * or the flat default.
     */
    private void thirdPerson(Object type, Object renderer, Object stack) throws Exception {
        LegacyWorldGraphics.translate(-0.0625, 0.4375, 0.0625);
        var item = stackType.getMethod("func_77973_b").invoke(stack);
        boolean block = (Boolean) shouldUseRenderHelper.invoke(renderer, type, stack,
                helperType.getField("BLOCK_3D").get(null));
        // The ItemBlock check runs only when the renderer does not claim BLOCK_3D. It then asks
        // func_147739_a about the block's render type from func_149645_b.
        if (!block && loader.loadClass("net.minecraft.item.ItemBlock").isInstance(item)) {
            var blockType = loader.loadClass("net.minecraft.block.Block");
            var blockOfItem = blockType.getMethod("func_149634_a", itemType).invoke(null, item);
            block = (Boolean) blocksType.getMethod("func_147739_a", int.class)
                    .invoke(null, blockType.getMethod("func_149645_b").invoke(blockOfItem));
        }
        if (block) {
            LegacyWorldGraphics.translate(0, 0.1875, -0.3125);
            LegacyWorldGraphics.rotate(20, 1, 0, 0);
            LegacyWorldGraphics.rotate(45, 0, 1, 0);
            // The negative x and y scales mirror the block on those two axes.
            LegacyWorldGraphics.scale(-0.375, -0.375, 0.375);
        } else if ((Boolean) itemType.getMethod("func_77662_d").invoke(item)) {
            // When func_77629_n_ is also true, the item is turned 180 degrees about Z and shifted
            // down 0.125 before the shared transform.
            if ((Boolean) itemType.getMethod("func_77629_n_").invoke(item)) {
                LegacyWorldGraphics.rotate(180, 0, 0, 1);
                LegacyWorldGraphics.translate(0, -0.125, 0);
            }
            LegacyWorldGraphics.translate(0, 0.1875, 0);
            LegacyWorldGraphics.scale(0.625, -0.625, 0.625);
            LegacyWorldGraphics.rotate(-100, 1, 0, 0);
            LegacyWorldGraphics.rotate(45, 0, 1, 0);
        } else {
            // Fallback for all other items.
            LegacyWorldGraphics.translate(0.25, 0.1875, -0.1875);
            LegacyWorldGraphics.scale(0.375, 0.375, 0.375);
            LegacyWorldGraphics.rotate(60, 0, 0, 1);
            LegacyWorldGraphics.rotate(-90, 1, 0, 0);
            LegacyWorldGraphics.rotate(20, 0, 0, 1);
        }
    }
}
