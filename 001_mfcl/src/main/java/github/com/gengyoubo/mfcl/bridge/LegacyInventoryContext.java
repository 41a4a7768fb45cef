/*
 * Temporarily swaps the legacy client's player world, camera entity, tile and entity render
 * viewers, and held-item equip progress, then puts them all back. The constructor reads every
 * original value before writing any replacement. It binds a fixed preview world under a private
 * identity token and points the render state at that world and the player. close writes each saved
 * value back and then unbinds the token. Each constructed instance must be closed exactly once,
 * for example with try-with-resources, or the client keeps the preview world.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;

/// Gives inventory-only custom renderers the native 1.7.10 renderer state they
/// commonly inspect, backed by a read-only empty preview world. Closing restores
/// the previous state.
public final class LegacyInventoryContext implements AutoCloseable {
    private final LegacyServices services;
    /**
     * Fresh object that keys this context's world binding, so bind and unbind pair with each other
     * and not with any other context.
     */
    private final Object identity = new Object();
    private final Object client;
    private final Object player;
    private final Object playerWorld;
    private final Object viewer;
    private final Object tileDispatcher;
    private final Object tileViewer;
    private final Field worldField;
    private final Field viewerField;
    private final Field tileViewerField;
    private final Object entityRenderer;
    private final Object entityWorld;
    private final Object entityViewer;
    private final Field entityWorldField;
    private final Field entityViewerField;
    private final Object heldRenderer;
    private final Field equipField;
    private final Field previousEquipField;
    private final float equip;
    private final float previousEquip;

    public LegacyInventoryContext(LegacyServices services) throws Exception {
        this.services = services;
        // Runs before the client's player field is read below.
        services.containers().preparePlayer();
        var loader = services.loader();
        var mc = loader.loadClass("net.minecraft.client.Minecraft");
        client = mc.getMethod("func_71410_x").invoke(null);
        player = mc.getField("field_71439_g").get(client);
        var gameRenderer = mc.getField("field_71460_t").get(client);
        heldRenderer = gameRenderer.getClass().getField("field_78516_c").get(gameRenderer);
        equipField = heldRenderer.getClass().getDeclaredField("field_78454_c");
        equipField.setAccessible(true);
        previousEquipField = heldRenderer.getClass().getDeclaredField("field_78451_d");
        previousEquipField.setAccessible(true);
        // Both equip values are saved before they are overwritten, so close can restore the
        // originals exactly.
        equip = equipField.getFloat(heldRenderer);
        previousEquip = previousEquipField.getFloat(heldRenderer);
        // Current and previous are set to the same 1f, so any interpolation between them also
        // gives 1f.
        equipField.setFloat(heldRenderer, 1f);
        previousEquipField.setFloat(heldRenderer, 1f);
        worldField = loader.loadClass("net.minecraft.entity.Entity").getField("field_70170_p");
        playerWorld = worldField.get(player);
        viewerField = mc.getField("field_71451_h");
        viewer = viewerField.get(client);
        var dispatcher = loader.loadClass("net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher");
        tileDispatcher = dispatcher.getField("field_147556_a").get(null);
        tileViewerField = dispatcher.getField("field_147551_g");
        tileViewer = tileViewerField.get(tileDispatcher);
        var manager = loader.loadClass("net.minecraft.client.renderer.entity.RenderManager");
        entityRenderer = manager.getField("field_78727_a").get(null);
        entityWorldField = manager.getField("field_78722_g");
        entityWorld = entityWorldField.get(entityRenderer);
        entityViewerField = manager.getField("field_78734_h");
        entityViewer = entityViewerField.get(entityRenderer);
        // Every coordinate reads as air with metadata 0 and no tile entity, and time is always 0.
        // Any write throws, so a renderer cannot change this world.
        var world = services.worlds().bind(identity, new HostWorldAccess() {
            @Override public String dimensionKey() { return "mfcl:inventory_preview"; }
            @Override public int legacyDimensionId() { return 0; }
            @Override public boolean clientSide() { return true; }
            @Override public long gameTime() { return 0L; }
            @Override public long dayTime() { return 0L; }
            @Override public Block block(int x, int y, int z) { return new Block("minecraft:air", 0); }
            @Override public Object tileEntity(int x, int y, int z) { return null; }
            @Override public void setDayTime(long time) { throw new UnsupportedOperationException("Inventory preview is read-only"); }
            @Override public boolean setBlock(int x, int y, int z, Block block, int flags) {
                throw new UnsupportedOperationException("Inventory preview is read-only");
            }
        });
        // Replacements are written only after all originals are captured. If a reflective read
        // above throws, nothing has been changed yet.
        worldField.set(player, world);
        viewerField.set(client, player);
        tileViewerField.set(tileDispatcher, player);
        entityWorldField.set(entityRenderer, world);
        entityViewerField.set(entityRenderer, player);
    }

    @Override
    public void close() throws Exception {
        // The unbind sits in finally so the identity is released even if one of these restoring
        // writes throws. In that case the later fields keep their preview values.
        try {
            worldField.set(player, playerWorld);
            viewerField.set(client, viewer);
            tileViewerField.set(tileDispatcher, tileViewer);
            entityWorldField.set(entityRenderer, entityWorld);
            entityViewerField.set(entityRenderer, entityViewer);
            equipField.setFloat(heldRenderer, equip);
            previousEquipField.setFloat(heldRenderer, previousEquip);
        } finally {
            services.worlds().unbind(identity);
        }
    }
}
