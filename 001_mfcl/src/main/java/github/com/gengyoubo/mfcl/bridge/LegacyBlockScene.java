/*
 * Wraps a View as a client-side world by binding a HostWorldAccess under a private identity
 * object, and exposes that world until close unbinds it. Block and time reads go straight to the
 * view. setDayTime and setBlock throw, and dirty and update notifications are ignored. Tile
 * entities are built lazily, one per position, and cached for the life of the scene.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Binds a read-only, caller-specific Minecraft world view to Forge callback domains. */
public final class LegacyBlockScene implements AutoCloseable {
    private final LegacyServices services;
    /**
     * Unique to this scene; the same object is passed to bind here and to unbind in close.
     */
    private final Object identity = new Object();
    private final Object world;
    /**
     * Cache keyed by the coordinate triple. A null result is cached too, so creation is attempted
     * only once per cell.
     */
    private final Map<List<Integer>, Object> tiles = new HashMap<>();

    public LegacyBlockScene(LegacyServices services, LegacyBlockRendering.View view) throws Exception {
        this.services = services;
        world = services.worlds().bind(identity, new HostWorldAccess() {
            @Override public String dimensionKey() { return "mfcl:block_preview"; }
            @Override public int legacyDimensionId() { return 0; }
            @Override public boolean clientSide() { return true; }
            @Override public long gameTime() { return view.time(); }
            @Override public long dayTime() { return view.time(); }
            @Override public HostWorldAccess.Block block(int x, int y, int z) { return view.block(x, y, z); }
            @Override public Object tileEntity(int x, int y, int z) {
                return LegacyBlockScene.this.tile(view, x, y, z);
            }
            @Override public void setDayTime(long value) {
                throw new UnsupportedOperationException("Read-only block scene");
            }
            @Override public boolean setBlock(int x, int y, int z, HostWorldAccess.Block block, int flags) {
                throw new UnsupportedOperationException("Read-only block scene");
            }
            @Override public void markTileDirty(int x, int y, int z, Object tile) {}
            @Override public void blockUpdated(int x, int y, int z) {}
        });
    }

    /**
     * Creates the tile through services.tiles() from the view's block at that cell. Any failure is
     * rethrown as IllegalStateException naming the position.
     */
    private Object tile(LegacyBlockRendering.View view, int x, int y, int z) {
        List<Integer> position = List.of(x, y, z);
        if (tiles.containsKey(position)) {
            return tiles.get(position);
        }
        try {
            HostWorldAccess.Block cell = view.block(x, y, z);
            Object tile = services.tiles().create(cell.legacyKey(), cell.metadata(), world, x, y, z);
            if (tile != null) {
                byte[] bytes = view.tileData(x, y, z);
                // attach runs only after a load; a tile created with no saved data is cached
                // without either step.
                if (bytes != null && bytes.length != 0) {
                    services.tiles().load(tile, bytes);
                    services.tiles().attach(tile, cell.legacyKey(), cell.metadata(), world, x, y, z);
                }
            }
            tiles.put(position, tile);
            return tile;
        } catch (Exception error) {
            throw new IllegalStateException("Cannot construct preview tile at " + position, error);
        }
    }

    public Object world() { return world; }

    @Override public void close() { services.worlds().unbind(identity); }
}
