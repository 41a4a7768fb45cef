package github.com.gengyoubo.mfcl.bridge;

import java.util.List;
import java.util.UUID;

/** Live host world services that legacy code expects implicitly from World. */
public interface HostWorldAccess {
    record Block(String legacyKey, int metadata) {}
    record Hit(int x, int y, int z, int side, double hitX, double hitY, double hitZ) {}
    record Sound(double x, double y, double z, String id, float volume, float pitch, boolean distanceDelay, UUID excludedPlayer) {}
    record Projectile(double x, double y, double z, double motionX, double motionY, double motionZ, double damage, boolean burning, UUID owner) {}
    /**
     * One entity found in a host query, with its position, motion, size and state.
     */
    record Entity(UUID id, String legacyClass, String name, double x, double y, double z, double motionX, double motionY, double motionZ, float fallDistance, float width, float height, boolean sneaking, boolean pushable, int entityId, LegacyClientData.Stack item) {
        /**
         * For entities without an entity id or item: entityId is 0 and item is null.
         */
        public Entity(UUID id, String legacyClass, String name, double x, double y, double z, double motionX, double motionY, double motionZ, float fallDistance, float width, float height, boolean sneaking, boolean pushable) {
            this(id, legacyClass, name, x, y, z, motionX, motionY, motionZ, fallDistance, width, height, sneaking, pushable, 0, null);
        }
    }
    record Motion(UUID id, double x, double y, double z, float fallDistance) {}

    String dimensionKey();
    int legacyDimensionId();
    boolean clientSide();
    long gameTime();
    long dayTime();
    void setDayTime(long time);
    /** Legacy registry key of the biome at a block column. */
    default String biome(int x, int z) { return "minecraft:plains"; }
    /** Replaces the biome of a block column. */
    default void setBiome(int x, int z, String legacyKey) {
        // The default host rejects biome changes, so callers must be ready for this exception.
        throw new UnsupportedOperationException("Host biome mutation is not available");
    }
    Block block(int x, int y, int z);
    boolean setBlock(int x, int y, int z, Block state, int flags);
    /** Whether the host allows placing the block at a position. */
    default boolean canPlaceBlock(Block state, int x, int y, int z) { return true; }

    /**
     * Defaults describe a world with no redstone power in which every position counts as loaded.
     */
    default boolean powered(int x, int y, int z) { return false; }
    default int power(int x, int y, int z, int direction) { return 0; }
    default boolean loaded(int x, int y, int z) { return true; }
    /**
     * Sounds, projectiles and entity queries are silently ignored or empty unless the host
     * overrides them.
     */
    default void playSound(Sound sound) {}
    default void spawnProjectile(Projectile projectile) {}
    default List<Entity> entities(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) { return List.of(); }
    /** Returns the current host entity behind a bridge object, if it still exists. */
    default Object existingEntity(UUID id) { return null; }
    /** Applies a bridge entity's motion/fall state to the current host entity. */
    default void applyMotion(Motion motion) {}
    /** Updates comparators around a block. */
    default void updateComparators(int x, int y, int z) {}
    /** Sends a block event to nearby players through the host level. */
    default void blockEvent(int x, int y, int z, String legacyKey, int eventId, int eventData) {
        // Block events and scheduled ticks throw rather than doing nothing, so a missing host
        // feature fails loudly.
        throw new UnsupportedOperationException("Host block events are not available");
    }
    default void schedule(int x, int y, int z, String legacyKey, int delay) {
        throw new UnsupportedOperationException("Host block scheduling is not available");
    }
    /**
     * The default never finds a hit and returns null.
     */
    default Hit rayTrace(double startX, double startY, double startZ, double endX, double endY, double endZ) { return null; }

    /** Legacy TileEntity object registered for a position, if any. */
    default Object tileEntity(int x, int y, int z) {
        // All TileEntity operations throw by default; a host must override every one of them to
        // support legacy tiles.
        throw new UnsupportedOperationException("Host TileEntity lookup is not available");
    }
    /** Registers a legacy TileEntity object as live world state. */
    default void setTileEntity(int x, int y, int z, Object tile) {
        throw new UnsupportedOperationException("Host TileEntity assignment is not available");
    }
    /** Removes the legacy TileEntity object registered for a position. */
    default void removeTileEntity(int x, int y, int z) {
        throw new UnsupportedOperationException("Host TileEntity removal is not available");
    }
    /** Marks a legacy TileEntity object as dirty world state. */
    default void markTileDirty(int x, int y, int z, Object tile) {
        throw new UnsupportedOperationException("Host TileEntity dirty tracking is not available");
    }
    /** Notifies the host that the block at a position was updated. */
    default void blockUpdated(int x, int y, int z) {
        throw new UnsupportedOperationException("Host block update is not available");
    }
}
