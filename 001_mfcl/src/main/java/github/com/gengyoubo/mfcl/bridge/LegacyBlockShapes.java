/*
 * Computes collision and outline boxes for a block at the origin of a scene built from a View, and
 * computes placement metadata. shapes first snapshots the 3x3x3 neighbourhood, blocks plus tile
 * bytes, and returns a cached result when the same snapshot was seen before. Otherwise it binds a
 * LegacyBlockScene, asks the block for its bounds, collision boxes and selection box, and converts
 * each legacy box into a Box record. The cache holds at most 512 snapshots and evicts the least
 * recently used.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Executes a Forge block's collision and selection AABB methods in a fixed host view. */
public final class LegacyBlockShapes {
    public record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {}
    public record Shapes(List<Box> collision, List<Box> outline) {
        public Shapes { collision = List.copyOf(collision); outline = List.copyOf(outline); }
    }
    private final LegacyServices services;
    private final Class<?> blockType, worldType, accessType, boxType;
    private final Object registry;
    private final Method getBlock, stateBounds, addCollision, selection, makeBox;
    /**
     * One cell of the neighbourhood. Tile bytes are kept in a ByteBuffer because ByteBuffer
     * equality compares contents while arrays compare by identity, so equal snapshots give equal
     * keys.
     */
    private record Cell(HostWorldAccess.Block block, ByteBuffer tile) {}
    /**
     * Access-ordered LinkedHashMap: get moves an entry to the end, and removeEldestEntry drops the
     * least recently used entry once a 513th is added.
     */
    private final Map<List<Cell>, Shapes> cache = new LinkedHashMap<>(128, 0.75F, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<List<Cell>, Shapes> eldest) {
            return size() > 512;
        }
    };

    public LegacyBlockShapes(LegacyServices services) throws Exception {
        this.services = services;
        ClassLoader loader = services.loader();
        blockType = loader.loadClass("net.minecraft.block.Block");
        worldType = loader.loadClass("net.minecraft.world.World");
        accessType = loader.loadClass("net.minecraft.world.IBlockAccess");
        boxType = loader.loadClass("net.minecraft.util.AxisAlignedBB");
        registry = blockType.getField("field_149771_c").get(null);
        getBlock = registry.getClass().getMethod("func_82594_a", String.class);
        stateBounds = blockType.getMethod("func_149719_a",
                accessType, int.class, int.class, int.class);
        addCollision = blockType.getMethod("func_149743_a", worldType,
                int.class, int.class, int.class, boxType, List.class,
                loader.loadClass("net.minecraft.entity.Entity"));
        selection = blockType.getMethod("func_149633_g", worldType,
                int.class, int.class, int.class);
        makeBox = boxType.getMethod("func_72330_a",
                double.class, double.class, double.class,
                double.class, double.class, double.class);
    }

    /**
     * Cells are visited from -1 to 1 with x outermost and z innermost, giving 27 entries in a
     * fixed order so that two lists compare element by element. Absent tile data becomes an empty
     * buffer.
     */
    public Shapes shapes(String blockKey, LegacyBlockRendering.View view) throws Exception {
        return services.items().inLegacy(() -> {
            ArrayList<Cell> cells = new ArrayList<>(27);
            for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1;
                    z <= 1; z++) {
                byte[] tile = view.tileData(x, y, z);
                cells.add(new Cell(view.block(x, y, z),
                        ByteBuffer.wrap(tile == null ? new byte[0] : tile)
                                .asReadOnlyBuffer()));
            }
            Shapes known = cache.get(cells);
            if (known != null) return known;
            Object block = getBlock.invoke(registry, blockKey);
            try (LegacyBlockScene scene = new LegacyBlockScene(services, view)) {
                // Bounds are set from the scene before the collision query and again before the
                // selection query, so each call sees state set for this position.
                stateBounds.invoke(block, scene.world(), 0, 0, 0);
                ArrayList<Object> oldBoxes = new ArrayList<>();
                // The query box spans -8 to 8 on every axis around the origin, and null is passed
                // for the entity.
                Object query = makeBox.invoke(null, -8.0, -8.0, -8.0, 8.0, 8.0, 8.0);
                addCollision.invoke(block, scene.world(), 0, 0, 0, query, oldBoxes, null);
                ArrayList<Box> collisions = new ArrayList<>();
                for (Object value : oldBoxes) collisions.add(box(value));
                stateBounds.invoke(block, scene.world(), 0, 0, 0);
                Object selected = selection.invoke(block, scene.world(), 0, 0, 0);
                // A null selection box yields an empty outline list.
                Shapes result = new Shapes(collisions, selected == null ? List.of() : List.of(box(selected)));
                // The cache key is an immutable copy of the cells list.
                cache.put(List.copyOf(cells), result);
                return result;
            } finally {
                // Runs after both a successful computation and a failure, but not for cache hits,
                // which return before the try.
                blockType.getMethod("func_149683_g").invoke(block);
            }
        });
    }

    /**
     * Reads the six bound fields of the legacy box, the three minimums and then the three
     * maximums.
     */
    private Box box(Object old) throws Exception {
        return new Box(boxType.getField("field_72340_a").getDouble(old),
                boxType.getField("field_72338_b").getDouble(old),
                boxType.getField("field_72339_c").getDouble(old),
                boxType.getField("field_72336_d").getDouble(old),
                boxType.getField("field_72337_e").getDouble(old),
                boxType.getField("field_72334_f").getDouble(old));
    }

    /**
     * Invokes the block's reflective method with the side, hit position and metadata inside
     * inLegacy and returns its int. The method is looked up again on each call.
     */
    public int placement(String blockKey, Object world, int x, int y, int z, int side, float hitX, float hitY, float hitZ, int metadata) throws Exception {
        return services.items().inLegacy(() -> (Integer) blockType.getMethod("func_149660_a", worldType,
                int.class, int.class, int.class, int.class, float.class, float.class, float.class, int.class)
                .invoke(getBlock.invoke(registry, blockKey), world, x, y, z, side, hitX, hitY, hitZ, metadata));
    }
}
