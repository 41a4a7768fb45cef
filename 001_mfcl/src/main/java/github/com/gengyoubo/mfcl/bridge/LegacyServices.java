/*
 * Constructs and holds the legacy-bridge services for one game directory and class loader, and
 * serves as the shared handle they are given. The item data is prepared first: context with the
 * English language file, icon metadata, then the registry catalog. Biomes, worlds and screens are
 * built next, followed by the services that receive this object. Player state, dynamic items and
 * scanners are created by field initializers, before either constructor body runs.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.nio.file.Path;
import java.util.List;

public final class LegacyServices {
    private final Path gameDirectory;
    private final ClassLoader loader;
    private final LegacyClientData items;
    private final LegacyWorlds worlds;
    private final LegacyBiomes biomes;
    private final LegacyScreens screens;
    private final LegacyContainers containers;
    private final LegacyTiles tiles;
    private final LegacyPlayerData playerData;
    private final LegacyBlockLogic logic;
    private final LegacyInventoryAccess inventories;
    private final LegacyPlayerInventory playerInventory;
    private final LegacyPlayerState playerState = new LegacyPlayerState();
    private final LegacyDynamicItems dynamicItems = new LegacyDynamicItems();
    private final LegacyHeldScanners scanners = new LegacyHeldScanners();

    /**
     * Creates its own LegacyClientData on the same loader and then delegates.
     */
    public LegacyServices(Path gameDirectory, ClassLoader loader) throws Exception {
        this(gameDirectory, loader, new LegacyClientData(loader));
    }

    /**
     * Accepts a caller-supplied LegacyClientData. It is initialised here, so it should not already
     * have been prepared for another directory.
     */
    public LegacyServices(
            Path gameDirectory,
            ClassLoader loader,
            LegacyClientData items
    ) throws Exception {
        this.gameDirectory = gameDirectory;
        this.loader = loader;
        this.items = items;
        // Must run before worlds is built, because LegacyWorlds receives this items instance.
        this.items.initializeContext(
                gameDirectory,
                List.of("assets/minecraft/lang/en_US.lang")
        );
        this.items.refreshIconMetadata();
        this.items.loadRegistryCatalog();
        this.biomes = new LegacyBiomes(loader);
        this.worlds = new LegacyWorlds(items, biomes);
        this.screens = new LegacyScreens(loader);
        // From here on each service receives this object while construction is still running.
        // Fields assigned later in this constructor are still null if read during that service's
        // own construction. For example, playerInventory is unset while containers is being built.
        this.containers = new LegacyContainers(this);
        this.tiles = new LegacyTiles(this);
        this.playerData = new LegacyPlayerData(this);
        this.logic = new LegacyBlockLogic(this);
        this.inventories = new LegacyInventoryAccess(this);
        this.playerInventory = new LegacyPlayerInventory(this);
    }

    public Path gameDirectory() { return gameDirectory; }
    public ClassLoader loader() { return loader; }

    public LegacyClientData items() {
        return items;
    }
    public LegacyWorlds worlds() { return worlds; }
    public LegacyBiomes biomes() {
        return biomes;
    }

    public LegacyScreens screens() { return screens; }
    public LegacyContainers containers() { return containers; }
    public LegacyTiles tiles() { return tiles; }

    public LegacyPlayerData playerData() { return playerData; }

    public LegacyBlockLogic logic() { return logic; }
    public LegacyInventoryAccess inventories() { return inventories; }
    public LegacyPlayerInventory playerInventory() { return playerInventory; }
    public LegacyPlayerState playerState() { return playerState; }
    public LegacyDynamicItems dynamicItems() { return dynamicItems; }
    public LegacyHeldScanners scanners() { return scanners; }
}
