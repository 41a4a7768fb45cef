/*
 * Bridges content declared by legacy code, reached through LegacyServices, into host registries,
 * item and block behaviour, and player state. The constructor reads declarations, shapes,
 * rendering, item use and crafting, along with the legacy block key set. It validates ids and
 * builds a content pack. install stores the single active instance and hooks the event buses.
 * register then creates mirrored blocks before mirrored items. At run time, stacks and block
 * states are converted both ways (gameplayStack, snapshot, legacyBlock, modernBlock), and legacy
 * code runs against a mirrored copy of the player inventory whose changes are copied back. Block
 * changes made by legacy logic are wrapped in a thread-local PlacementTransaction, which restores
 * the recorded prior states in reverse order unless it is committed.
 */
package github.com.gengyoubo.mfcl.content;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyBlockLogic;
import github.com.gengyoubo.mfcl.bridge.LegacyBlockRendering;
import github.com.gengyoubo.mfcl.bridge.LegacyBlockShapes;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyCrafting;
import github.com.gengyoubo.mfcl.bridge.LegacyDeviceContainers;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;
import github.com.gengyoubo.mfcl.bridge.LegacyInventoryContext;
import github.com.gengyoubo.mfcl.bridge.LegacyItemPlacement;
import github.com.gengyoubo.mfcl.bridge.LegacyItemUse;
import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.client.ClientBiomeQueries;
import github.com.gengyoubo.mfcl.client.ClientContainerBridge;
import github.com.gengyoubo.mfcl.client.LegacyItemRenderer;
import github.com.gengyoubo.mfcl.compat.thaumcraft.ThaumcraftBiomeSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegisterEvent;

public final class ModernContentBridge {
    /**
     * Legacy metadata range 0..15 carried by every MirroredBlock state. renderView uses the
     * presence of this property to send a state through legacyBlock instead of the registry-id
     * path.
     */
    public static final IntegerProperty METADATA = IntegerProperty.m_61631_("legacy_meta", 0, 15);
    /**
     * Key of the sub-compound on host stacks that stores "metadata" (for items that are not
     * m_41465_) and "snbt" (legacy tag text). snapshot accepts only this key and "Damage" on
     * mirrored stacks.
     */
    public static final String STACK_TAG = "mfcl_legacy";
    /**
     * Set by install. The static canPlace reads it, so before install only entries with renderType
     * 0 count as placeable.
     */
    private static ModernContentBridge active;

    private final LegacyServices services;
    private final LegacyContent declarations;
    private final LegacyBlockRendering blockRendering;
    private final LegacyBlockShapes blockShapes;
    private final LegacyItemUse itemUse;
    private final LegacyCrafting crafting;
    /**
     * Immutable copy of the legacy block registry keys. renderView replaces any host block id
     * outside this set with stone or air.
     */
    private final Set<String> legacyBlockKeys;
    /**
     * Fallback translation used by legacyBlock for host states that are neither host
     * representations nor mirrored blocks.
     */
    private final HostBlockMapping hostBlocks;
    /**
     * Consulted first by gameplayStack, legacyBlock and modernBlock, before mirrored or vanilla
     * mapping is tried.
     */
    private final HostRepresentations hostRepresentations = new HostRepresentations(this);
    public HostRepresentations hostRepresentations() {
        return hostRepresentations;
    }

    /**
     * Current transaction of this thread. The PlacementTransaction constructor rejects nesting,
     * and logicTransaction joins an open transaction instead of starting one.
     */
    private final ThreadLocal<PlacementTransaction> placement = new ThreadLocal<>();
    /**
     * Keyed by legacy key in declaration order and filled during the block registry pass. Each
     * value is a MirroredBlock or a MirroredTileBlock.
     */
    private final Map<String, Block> blocks = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    /**
     * Identity map from each registered host Item back to its declaration, filled in the item
     * pass. snapshot, renderSnapshot and gameplayStack use it to recognise mirrored items.
     */
    private final Map<Item, LegacyContent.Item> reverseItems = new IdentityHashMap<>();
    private final LegacyContentPack pack;
    private final CreativeTabBridge creative;
    private boolean blocksRegistered;
    private boolean itemsRegistered;
    /**
     * Lazy cache built by the first gameplayStack call that reaches the vanilla branch. It maps
     * each host item to the first catalog entry that renders to it.
     */
    private Map<Item, LegacyClientData.Stack> vanillaStacks;
    /**
     * Stays null until block entity registration, and stays null if no declared block has a tile
     * entity. tileType() then throws.
     */
    private BlockEntityType<LegacyBlockEntity> tileType;
    private MenuType<LegacyDeviceMenu> deviceMenuType;
    public MenuType<LegacyDeviceMenu> deviceMenuType() {
        return Objects.requireNonNull(deviceMenuType, "Legacy device menu registry window");
    }

    /**
     * The LegacyInventoryContext stays open only while legacy objects are constructed and the
     * legacy registry is read. Id validation, pack generation and recipe hashing happen after it
     * closes. The pack needs both declarations and blockRendering, so it is created after them.
     */
    private ModernContentBridge(LegacyServices services) throws Exception {
        this.services = services;
        try (LegacyInventoryContext ignored = new LegacyInventoryContext(services)) {
            declarations = new LegacyContent(services.items());
            blockShapes = new LegacyBlockShapes(services);
            blockRendering = new LegacyBlockRendering(services, declarations);
            itemUse = new LegacyItemUse(services);
            crafting = new LegacyCrafting(services);
            // Reads the legacy block registry reflectively through the legacy class loader and
            // copies its key set. Later lookups therefore never touch the legacy registry object.
            Object registry = services.loader().loadClass("net.minecraft.block.Block").getField("field_149771_c").get(null);
            legacyBlockKeys = Set.copyOf((Set<String>) registry.getClass().getMethod("func_148742_b").invoke(registry));
            hostBlocks = new HostBlockMapping(legacyBlockKeys);
        }
        // Block and item keys are validated before any pack file or registration uses them.
        // LegacyRegistryIds decides which keys pass.
        validateIds(declarations.blocks().stream().map(LegacyContent.Block::key).toList());
        validateIds(declarations.items().stream().map(LegacyContent.Item::key).toList());
        pack = new LegacyContentPack(services.gameDirectory(), declarations, blockRendering);
        LegacyBiomePack.generate(pack, services.biomes());
        // Each crafting and smelting definition contributes its hash to the pack, so the generated
        // pack lists one recipe entry per legacy definition.
        for (LegacyCrafting.Definition recipe : crafting.definitions()) pack.craftingRecipe(recipe.hash());
        for (LegacyCrafting.Smelting recipe : crafting.smelting()) pack.smeltingRecipe(recipe.hash());
        creative = new CreativeTabBridge(this);
    }

    /**
     * Constructs the bridge, publishes it as active, then hooks listeners. Login and
     * missing-mapping handling go on the Forge game bus, while registry, pack discovery and
     * creative tab contents go on the given mod bus. Any failure during construction or hookup is
     * rethrown as IllegalStateException. Because active is assigned before the listeners are
     * added, it stays set even if a later step throws.
     */
    public static ModernContentBridge install(LegacyServices services, IEventBus bus) {
        try {
            ModernContentBridge bridge = new ModernContentBridge(services);
            active = bridge;
            ScanSyncChannel.register();
            LegacyCraftingRecipes.install(bus);
            LegacySmeltingRecipes.install(bus);
            MinecraftForge.EVENT_BUS.addListener(bridge::playerLoggedIn);
            MinecraftForge.EVENT_BUS.addListener(bridge::missingMappings);
            bus.addListener(bridge::register);
            bus.addListener(bridge.pack::findPacks);
            bus.addListener(bridge.creative::buildVanillaContents);
            LevelWorldBridge.install(bridge);
            LogUtils.getLogger().info(
                    "MFCL content barrier: {} blocks, {} items declared before modern registration",
                    bridge.declarations.blocks().size(), bridge.declarations.items().size());
            LogUtils.getLogger().info(
                    "MFCL legacy static models: {} items custom-rendered",
                    bridge.declarations.customItems().size());
            // Logs each capture diagnostic from the declarations, then each world rendering
            // diagnostic, one line apiece.
            for (String diagnostic : bridge.declarations.captureDiagnostics()) {
                LogUtils.getLogger()
                        .info("MFCL capture: {}", diagnostic);
            }
            LogUtils.getLogger()
                    .info("MFCL world ISBRH support: {}", bridge.blockRendering.supported());
            for (String diagnostic : bridge.blockRendering.diagnostics()) {
                LogUtils.getLogger()
                        .info("MFCL world capture: {}", diagnostic);
            }
            return bridge;
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot freeze legacy content declarations", failure);
        }
    }

    /**
     * Null until install has succeeded once.
     */
    public static ModernContentBridge active() {
        return active;
    }

    public LegacyContent declarations() {
        return declarations;
    }

    public LegacyBlockRendering blockRendering() {
        return blockRendering;
    }

    public LegacyBlockShapes blockShapes() {
        return blockShapes;
    }

    public LegacyServices services() {
        return services;
    }

    public LegacyItemUse itemUse() {
        return itemUse;
    }

    public LegacyCrafting crafting() {
        return crafting;
    }

    public LegacyContentPack pack() {
        return pack;
    }

    public CreativeTabBridge creative() {
        return creative;
    }

    /**
     * Read-only views of maps that only the register pass fills. They are empty before that pass
     * runs.
     */
    public Map<String, Block> blocks() {
        return Collections.unmodifiableMap(blocks);
    }

    public Map<String, Item> items() {
        return Collections.unmodifiableMap(items);
    }

    /**
     * True only after both the block pass and the item pass have completed.
     */
    public boolean registered() {
        return blocksRegistered && itemsRegistered;
    }

    public BlockEntityType<LegacyBlockEntity> tileType() {
        return Objects.requireNonNull(tileType, "Legacy block entity registry window");
    }

    /**
     * Shorthand for metadata 0.
     */
    public static boolean canPlace(LegacyContent.Block entry) {
        return canPlace(entry, 0);
    }

    /**
     * Entries with renderType 0 are always placeable. Any other render type needs an installed
     * bridge whose blockRendering supports that key and metadata. For example, renderType 0 with
     * active still null gives true, while a non-zero render type with no active bridge gives
     * false.
     */
    public static boolean canPlace(LegacyContent.Block entry, int metadata) {
        return entry.renderType() == 0 || active != null && active.blockRendering.supports(entry.key(), metadata);
    }

    /**
     * Key in the player's persistent data under which the legacy player data is kept as a byte
     * array.
     */
    public static final String LEGACY_ENTITY_DATA = "mfcl_legacy_entity";

    /**
     * Runs operation against a legacy actor built for this player and returns its result. It must
     * be called on the server thread (f_8924_.m_18695_). Saved legacy data is written into the
     * actor, the actor is initialised, and its bytes are kept as before. Packets are captured
     * while operation runs; if it throws, the actor data is reset to before and the error
     * propagates. On success the new data is saved to the player, then captured packets and sync
     * packets are sent, in that order.
     */
    public <T> T withApiPlayer(ServerPlayer player, Function<Object, T> operation) {
        if (!player.f_8924_.m_18695_()) throw new IllegalStateException("Player access requires the server thread");
        try {
            return services.items().inLegacy(() -> {
                Object world = services.worlds().bound(player.m_284548_());
                LegacyTiles.Placer source = placer(player);
                try (AutoCloseable ignored = services.playerState().enter(world)) {
                    Object actor = itemUse.clientActor(world, source, null);
                    // An empty array means nothing was saved, so the fresh actor keeps its initial
                    // data.
                    byte[] saved = player.getPersistentData().m_128463_(LEGACY_ENTITY_DATA);
                    if (saved.length != 0) services.playerData().write(actor, saved);
                    services.playerState().initialize(actor);
                    byte[] before = services.playerData().read(actor);
                    T result;
                    List<LegacyPackets.Message> outgoing;
                    try (LegacyPackets.Scope packets = LegacyPackets.capture(player.m_20148_())) {
                        try {
                            result = operation.apply(actor);
                        } catch (RuntimeException | Error error) {
                            services.playerData().write(actor, before);
                            throw error;
                        }
                        // Read while the capture scope is still open, so the list holds everything
                        // the operation emitted.
                        outgoing = packets.messages();
                    }
                    byte[] after = services.playerData().read(actor);
                    List<LegacyPackets.Message> synchronizedPackets = itemUse.sync(world, source);
                    // Only reached after operation succeeds, so a failed operation leaves the
                    // persisted bytes untouched.
                    player.getPersistentData().m_128382_(LEGACY_ENTITY_DATA, after);
                    outgoing.forEach(packet -> ScanSyncChannel.sendToPlayer(player, packet));
                    synchronizedPackets.forEach(packet -> ScanSyncChannel.sendToPlayer(player, packet));
                    return result;
                }
            });
        } catch (RuntimeException failure) {
            throw failure;
        } catch (Exception failure) {
            throw new IllegalStateException("Legacy player transaction failed", failure);
        }
    }

    /**
     * Only server players are handled. The persisted legacy data is loaded into item-use state and
     * the resulting sync messages go to the client. A failure is logged rather than thrown, so the
     * login itself continues.
     */
    private void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        byte[] data = player.getPersistentData().m_128463_(LEGACY_ENTITY_DATA);
        try {
            itemUse.loadPersisted(services.worlds().bound(player.m_284548_()), placer(player), data);
            itemUse.sync(services.worlds().bound(player.m_284548_()), placer(player))
                    .forEach(message -> ScanSyncChannel.sendToPlayer(player, message));
        } catch (Exception failure) {
            LogUtils.getLogger()
                    .error("MFCL legacy player data restore failed for {}",
                            player.m_7755_().getString(), failure);
        }
    }

    /**
     * Returns silently unless m_6117_ holds, the item from m_21211_ is a mirrored item with a
     * scanner for its key, and m_21212_ is at most 8. prior is null when m_128441_ reports no
     * saved data. The returned data is stored and its messages are sent whether or not the scan
     * was accepted. Any exception is logged and nothing is stored.
     */
    public void applyServerScan(ServerPlayer player, ScanSyncChannel.ScanMessage message) {
        try {
            LegacyClientData.Stack held = snapshot(player.m_21211_());
            if (!player.m_6117_() || held == null || services.scanners().forItem(held.key()).isEmpty()
                    || player.m_21212_() > 8) return;
            Object world = services.worlds().bound(player.m_284548_());
            byte[] prior = player.getPersistentData().m_128441_(LEGACY_ENTITY_DATA)
                    ? player.getPersistentData().m_128463_(LEGACY_ENTITY_DATA) : null;
            LegacyItemUse.AppliedScan updated = itemUse.applyScan(
                    world, placer(player), held, new LegacyItemUse.Scan(
                    message.type(), message.id(), message.meta(),
                    message.entityId(), message.phenomena()), message.prefix(), prior);
            player.getPersistentData().m_128382_(LEGACY_ENTITY_DATA, updated.data());
            updated.messages().forEach(packet -> ScanSyncChannel.sendToPlayer(player, packet));
            LogUtils.getLogger()
                    .info("MFCL legacy server scan for {}: accepted={}, type={}, id={}, meta={}",
                            player.m_7755_().getString(), updated.accepted(),
                            message.type(), message.id(), message.meta());
        } catch (Exception failure) {
            LogUtils.getLogger()
                    .error("MFCL legacy server scan application failed for {}",
                            player.m_7755_().getString(), failure);
        }
    }

    /**
     * Replays a client legacy message on the server against an actor that mirrors the host
     * inventory, selected slot and persisted data. The message runs inside logicTransaction at the
     * player's position, so block changes roll back on failure; player data is also reset to prior
     * before rethrowing. On success, inventory changes and player data are copied back, then
     * captured packets are sent. Failures are reported to LegacyDiagnostics and the log, never to
     * the caller.
     */
    public void applyServerLegacyMessage(ServerPlayer player, LegacyPackets.Message message) {
        try {
            Object world = services.worlds().bound(player.m_284548_());
            LegacyTiles.Placer source = placer(player);
            services.items().inLegacy(() -> {
                try (AutoCloseable ignored = services.playerState().enter(world);
                     LegacyPackets.Scope outgoing = LegacyPackets.capture(player.m_20148_())) {
                    Object actor = itemUse.clientActor(world, source, null);
                    // Gives the actor a new player container before its inventory is written.
                    prepareActorContainers(actor);
                    List<LegacyClientData.Stack> before = hostInventory(player);
                    services.playerInventory().write(actor, before);
                    services.playerInventory().select(actor, player.m_150109_().f_35977_);
                    byte[] persisted = player.getPersistentData().m_128463_(LEGACY_ENTITY_DATA);
                    if (persisted.length != 0) services.playerData().write(actor, persisted);
                    services.playerState().initialize(actor);
                    byte[] prior = services.playerData().read(actor);
                    try {
                        logicTransaction(player.m_284548_(), player.m_20183_(), () -> {
                            LegacyPackets.receiveServer(services, message, actor, null);
                            return null;
                        }, true);
                    } catch (Exception error) {
                        services.playerData().write(actor, prior);
                        throw error;
                    }
                    collectLegacyInventory(player, actor, before);
                    player.getPersistentData().m_128382_(
                            LEGACY_ENTITY_DATA, services.playerData().read(actor));
                    // Read while the capture scope is open, before try-with-resources closes it.
                    outgoing.messages().forEach(packet -> ScanSyncChannel.sendToPlayer(player, packet));
                }
                return null;
            });
        } catch (Exception failure) {
            LegacyDiagnostics.legacyFailure(
                    "book packet " + message.channel() + "#" + message.discriminator(), failure);
            LogUtils.getLogger()
                    .error("MFCL original book packet failed for {}",
                            player.m_7755_().getString(), failure);
        }
    }

    /**
     * Builds a new legacy player container over the actor's own inventory, then stores that one
     * object in both player container fields, so they share the same instance.
     */
    private void prepareActorContainers(Object actor) throws Exception {
        ClassLoader loader = services.loader();
        Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        Object inventory = playerType.getField("field_71071_by").get(actor);
        Object container = loader.loadClass("net.minecraft.inventory.ContainerPlayer")
                .getConstructor(loader.loadClass("net.minecraft.entity.player.InventoryPlayer"),
                        boolean.class).newInstance(inventory, false);
        playerType.getField("field_71069_bz").set(actor, container);
        playerType.getField("field_71070_bA").set(actor, container);
    }

    public static ResourceLocation id(String key) {
        return LegacyRegistryIds.id(key);
    }

    private static void validateIds(List<String> keys) {
        LegacyRegistryIds.validate(keys);
    }

    /**
     * Remaps saved entries in the "mfcl" namespace for the item and block registries, using the
     * maps filled by register.
     */
    private void missingMappings(MissingMappingsEvent event) {
        LegacyRegistryIds.remap(event.getMappings(Registries.f_256913_, "mfcl"), items);
        LegacyRegistryIds.remap(event.getMappings(Registries.f_256747_, "mfcl"), blocks);
    }

    /**
     * Each registration lambda runs only for its own registry. Blocks must register exactly once
     * and before items; the item pass throws if the block pass has not run or if items are already
     * done. Any declared key whose id the host already owns aborts registration with
     * IllegalStateException.
     */
    private void register(RegisterEvent event) {
        event.register(Registries.f_256826_, registry ->
                registry.register(new ResourceLocation("mfcl:thaumcraft_biomes"),
                        ThaumcraftBiomeSource.CODEC));
        event.register(Registries.f_256747_, registry -> {
            if (blocksRegistered) throw new IllegalStateException("Legacy block registration repeated");
            for (LegacyContent.Block entry : declarations.blocks()) {
                if (BuiltInRegistries.f_256975_.m_7804_(id(entry.key()))) {
                    throw new IllegalStateException("Host already owns block ID " + entry.key());
                }
                // Declarations with tileEntity get the EntityBlock subclass. Tile-entity blocks
                // registered here are the ones later collected for tileType.
                MirroredBlock block = entry.tileEntity()
                        ? new MirroredTileBlock(entry) : new MirroredBlock(entry);
                registry.register(id(entry.key()), block);
                blocks.put(entry.key(), block);
            }
            blocksRegistered = true;
        });
        event.register(Registries.f_256913_, registry -> {
            if (!blocksRegistered || itemsRegistered) {
                throw new IllegalStateException("Legacy registry window ordering violated");
            }
            for (LegacyContent.Item entry : declarations.items()) {
                if (BuiltInRegistries.f_257033_.m_7804_(id(entry.key()))) {
                    throw new IllegalStateException("Host already owns item ID " + entry.key());
                }
                // A damageable declaration always gets stack size 1, and its maxDamage is passed
                // to m_41503_. For example, maxDamage 250 gives size 1 and 250 durability, while
                // maxDamage 0 with stackLimit 16 gives size 16 and no durability.
                Item.Properties properties = new Item.Properties()
                        .m_41487_(entry.maxDamage() > 0 ? 1 : entry.stackLimit());
                if (entry.maxDamage() > 0) properties.m_41503_(entry.maxDamage());
                // A block item is created only when blockKey names a block registered in this
                // pass. A null or unknown blockKey yields a plain MirroredItem.
                Item entryItem = entry.blockKey() == null || !blocks.containsKey(entry.blockKey())
                        ? new MirroredItem(properties, entry)
                        : new MirroredBlockItem((MirroredBlock) blocks.get(entry.blockKey()),
                        properties, entry);
                registry.register(id(entry.key()), entryItem);
                items.put(entry.key(), entryItem);
                reverseItems.put(entryItem, entry);
            }
            itemsRegistered = true;
            LogUtils.getLogger().info(
                    "MFCL_CONTENT_REGISTRATION_PASS: blocks={} items={}",
                    blocks.size(), items.size());
        });
        event.register(Registries.f_279569_, creative::register);
        event.register(Registries.f_256798_, registry -> {
            // Created only here, so deviceMenuType() throws before menu registration runs.
            deviceMenuType = IForgeMenuType.create(LegacyDeviceMenu::fromNetwork);
            registry.register(new ResourceLocation(
                    "mfcl", "legacy_device"), deviceMenuType);
        });
        // Collects the mirrored blocks whose declaration has tileEntity. With none, registration
        // is skipped and tileType stays null. Otherwise one shared type covers all of them, and
        // MirroredTileBlock only hands out its ticker for this exact type.
        event.register(Registries.f_256922_, registry -> {
            Block[] supported = declarations.blocks().stream()
                    .filter(LegacyContent.Block::tileEntity)
                    .map(entry -> blocks.get(entry.key()))
                    .toArray(Block[]::new);
            if (supported.length == 0) return;
            tileType = BlockEntityType.Builder.m_155273_(
                    (pos, state) -> new LegacyBlockEntity(this, pos, state),
                    supported).m_58966_(null);
            registry.register(
                    ResourceLocation.m_135820_("mfcl:legacy_tile_1_7_10"), tileType);
        });
    }

    /**
     * Mirrored keys go through stack(). Anything else goes to HostStackMapping.renderStack, whose
     * empty result callers treat as unmapped.
     */
    public ItemStack mapStack(LegacyClientData.Stack old) {
        return items.containsKey(old.key())
                ? stack(old.key(), old.metadata(), old.count(), old.tag())
                : HostStackMapping.renderStack(old);
    }

    /**
     * Converts a host stack to its legacy form: null for an empty stack, then a host
     * representation, then snapshot for mirrored items, then the vanilla catalog. A vanilla stack
     * with any NBT key other than "Damage" is rejected. The catalog index uses only "minecraft:"
     * entries with an empty tag, and putIfAbsent keeps the first entry per host item. Metadata
     * comes from damage when m_41763_ holds, otherwise from the catalog. For example, a
     * non-damageable stack of 5 matched to a catalog entry with metadata 3 gives that key with
     * metadata 3, count 5 and tag "".
     */
    public LegacyClientData.Stack gameplayStack(ItemStack stack) throws Exception {
        if (stack.m_41619_()) return null;
        LegacyClientData.Stack represented = hostRepresentations.stack(stack);
        if (represented != null) return represented;
        if (reverseItems.containsKey(stack.m_41720_())) return snapshot(stack);
        if (stack.m_41782_() && stack.m_41783_().m_128431_().stream()
                .anyMatch(key -> !key.equals("Damage"))) {
            throw new UnsupportedOperationException("Unmapped host inventory NBT: " + stack);
        }
        if (vanillaStacks == null) {
            IdentityHashMap<Item, LegacyClientData.Stack> mapped = new IdentityHashMap<>();
            for (LegacyClientData.Stack original : services.items().catalog()) {
                if (!original.key().startsWith("minecraft:") || !original.tag().isEmpty()) continue;
                ItemStack modern = HostStackMapping.renderStack(original);
                if (!modern.m_41619_()) mapped.putIfAbsent(modern.m_41720_(), original);
            }
            vanillaStacks = mapped;
        }
        LegacyClientData.Stack original = vanillaStacks.get(stack.m_41720_());
        // A host item missing from the catalog is recorded as a missing mapping, then thrown, so
        // callers such as toLegacy see the failure.
        if (original == null) {
            LegacyDiagnostics.missingMapping("item "
                    + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()),
                    "host item has no original representation");
            throw new UnsupportedOperationException("No original item representation: "
                    + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        }
        return new LegacyClientData.Stack(original.key(), stack.m_41763_()
                ? stack.m_41773_() : original.metadata(), stack.m_41613_(), original.name(), "");
    }

    /**
     * Null stacks and counts of zero or less become the host empty stack. Host representations are
     * tried first. A non-mirrored stack with tag text is rejected outright, and an unmapped key is
     * recorded in diagnostics and then thrown.
     */
    public ItemStack gameplayStack(LegacyClientData.Stack stack) {
        if (stack == null || stack.count() <= 0) return ItemStack.f_41583_;
        ItemStack represented = hostRepresentations.stack(stack);
        if (!represented.m_41619_()) return represented;
        if (!items.containsKey(stack.key()) && !stack.tag().isEmpty()) {
            throw new UnsupportedOperationException(
                    "Original inventory NBT needs a host mapping: " + stack.key());
        }
        ItemStack mapped = mapStack(stack);
        if (mapped.m_41619_()) {
            LegacyDiagnostics.missingMapping(
                    "legacy item " + stack.key(), "original item has no host item");
            throw new UnsupportedOperationException(
                    "Original inventory item needs a host mapping: " + stack.key());
        }
        return mapped;
    }

    /**
     * Unknown keys give the empty stack. For m_41465_ items the metadata becomes damage; for
     * others it goes into STACK_TAG "metadata", but only when non-zero. Non-empty tag text goes
     * into "snbt". For example, a non-damageable item with metadata 5 and tag "" gets STACK_TAG
     * {metadata:5}, while metadata 0 and tag "" adds no tag at all, and metadata() later reads
     * that as 0.
     */
    public ItemStack stack(String key, int metadata, int count, String tag) {
        Item item = items.get(key);
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        if (item.m_41465_()) stack.m_41721_(metadata);
        if (!item.m_41465_() && metadata != 0 || tag != null && !tag.isEmpty()) {
            CompoundTag legacy = stack.m_41698_(STACK_TAG);
            if (!item.m_41465_()) legacy.m_128405_("metadata", metadata);
            if (tag != null && !tag.isEmpty()) legacy.m_128359_("snbt", tag);
        }
        return stack;
    }

    /**
     * Inverse of stack(): damage when m_41763_ holds, otherwise STACK_TAG "metadata", and 0 when
     * that sub-tag is absent.
     */
    public static int metadata(ItemStack stack) {
        if (stack.m_41763_()) return stack.m_41773_();
        CompoundTag tag = stack.m_41737_(STACK_TAG);
        return tag == null ? 0 : tag.m_128451_("metadata");
    }

    /**
     * Returns null for items not registered here. Any NBT key besides STACK_TAG and "Damage"
     * throws, so a mirrored stack carrying other host data has no legacy snapshot. The name is
     * left "" and the tag is the stored snbt text.
     */
    public LegacyClientData.Stack snapshot(ItemStack stack) {
        LegacyContent.Item item = reverseItems.get(stack.m_41720_());
        if (item == null) return null;
        if (stack.m_41782_()) {
            for (String key : stack.m_41783_().m_128431_()) {
                if (key.equals(STACK_TAG) || key.equals("Damage")) continue;
                throw new UnsupportedOperationException(
                        "Host item NBT needs an explicit legacy mapping: " + key);
            }
        }
        CompoundTag tag = stack.m_41737_(STACK_TAG);
        return new LegacyClientData.Stack(item.key(), metadata(stack), stack.m_41613_(), "",
                tag == null ? "" : tag.m_128461_("snbt"));
    }

    /**
     * Unlike snapshot, other host NBT is tolerated here. RepairCost, display color and a custom
     * name are picked out, and renderTags runs only when at least one of them is present;
     * otherwise the plain snapshot is returned.
     */
    public LegacyClientData.Stack renderSnapshot(ItemStack stack) throws Exception {
        LegacyContent.Item item = reverseItems.get(stack.m_41720_());
        if (item == null) return null;
        CompoundTag stored = stack.m_41737_(STACK_TAG);
        String snbt = stored == null ? "" : stored.m_128461_("snbt");
        LegacyClientData.Stack original = new LegacyClientData.Stack(
                item.key(), metadata(stack), stack.m_41613_(), "", snbt);
        CompoundTag host = stack.m_41783_();
        if (host == null) return original;
        CompoundTag display = host.m_128469_("display");
        // 3 is the NBT int tag type
        Integer cost = host.m_128425_("RepairCost", 3)
                ? host.m_128451_("RepairCost") : null;
        Integer color = display.m_128425_("color", 3)
                ? display.m_128451_("color") : null;
        String name = stack.m_41788_() ? stack.m_41786_().getString() : null;
        return cost == null && color == null && name == null ? original
                : services.items().renderTags(original, cost, color, name);
    }

    /**
     * Host representations come first, then mirrored blocks (entry key plus METADATA), then
     * HostBlockMapping for every other host state.
     */
    public HostWorldAccess.Block legacyBlock(BlockState state) {
        HostWorldAccess.Block represented = hostRepresentations.block(state);
        if (represented != null) return represented;
        if (state.m_60734_() instanceof MirroredBlock mirrored) {
            return new HostWorldAccess.Block(mirrored.entry.key(), state.m_61143_(METADATA));
        }
        return hostBlocks.read(state);
    }

    public BlockState modernBlock(HostWorldAccess.Block old) {
        BlockState represented = hostRepresentations.block(old);
        if (represented != null) return represented;
        Block block = blocks.get(old.legacyKey());
        if (block != null) {
            if (!canPlace(((MirroredBlock) block).entry, old.metadata())) {
                throw new UnsupportedOperationException("Legacy special rendering/placement bridge is pending: "
                        + old.legacyKey() + "@" + old.metadata());
            }
            if (old.metadata() < 0 || old.metadata() > 15) {
                throw new IllegalArgumentException("Legacy block metadata outside 0..15");
            }
            return block.m_49966_().m_61124_(METADATA, old.metadata());
        }
        if (old.metadata() != 0) {
            throw new UnsupportedOperationException("No vanilla block metadata mapping for " + old);
        }
        String key = old.legacyKey().equals("minecraft:grass")
                ? "minecraft:grass_block" : old.legacyKey();
        ResourceLocation id = ResourceLocation.m_135820_(key);
        if (id != null && BuiltInRegistries.f_256975_.m_7804_(id)) {
            return BuiltInRegistries.f_256975_.m_7745_(id).m_49966_();
        }
        throw new UnsupportedOperationException("No host block representation: " + old);
    }

    /**
     * Asks legacy code for the display name. If that throws, it falls back to the translation key
     * of the variant whose metadata matches, or the first variant when none match, so that
     * fallback needs at least one variant.
     */
    private Component name(LegacyContent.Item entry, ItemStack stack) {
        try {
            CompoundTag stored = stack.m_41737_(STACK_TAG);
            return Component.m_237113_(services.items().displayName(new LegacyClientData.Stack(
                    entry.key(), metadata(stack), stack.m_41613_(), "",
                    stored == null ? "" : stored.m_128461_("snbt"))));
        } catch (Exception failure) {
            LogUtils.getLogger()
                    .debug("Cannot evaluate original item name for {}",
                            entry.key(), failure);
            int metadata = metadata(stack);
            LegacyContent.Variant variant = entry.variants().stream()
                    .filter(v -> v.metadata() == metadata)
                    .findFirst()
                    .orElse(entry.variants().get(0));
            return Component.m_237115_(variant.nameKey());
        }
    }

    /**
     * Every mirrored item gets a gray line with its legacy key and metadata. For block items it
     * adds at most one warning: special placement pending when canPlace fails, or machine logic
     * pending for tile-entity blocks with renderType 0 or logic that blockRendering reports as
     * still required.
     */
    private void tooltip(LegacyContent.Item entry, ItemStack stack, List<Component> lines) {
        lines.add(Component.m_237113_("1.7.10 · " + entry.key() + " @ " + metadata(stack))
                .m_130940_(ChatFormatting.DARK_GRAY));
        if (entry.blockKey() != null && blocks.get(entry.blockKey()) instanceof MirroredBlock block) {
            if (!canPlace(block.entry, metadata(stack))) {
                lines.add(Component.m_237115_("mfcl.content.special_block_pending")
                        .m_130940_(ChatFormatting.YELLOW));
            } else if (block.entry.tileEntity() && (block.entry.renderType() == 0
                    || blockRendering.requiresLogic(block.entry.key(), metadata(stack)))) {
                lines.add(Component.m_237115_("mfcl.content.machine_logic_pending")
                        .m_130940_(ChatFormatting.YELLOW));
            }
        }
    }

    private final class MirroredItem extends Item {
        private final LegacyContent.Item entry;

        MirroredItem(Properties properties, LegacyContent.Item entry) {
            super(properties);
            this.entry = entry;
        }

        @Override
        public Component m_7626_(ItemStack stack) {
            return name(entry, stack);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            tooltip(entry, stack, lines);
        }

        /**
         * Items that have a scanner return PASS here, leaving them to the right-click and
         * using-tick path. Other items go to legacy placement.
         */
        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            if (services.scanners().forItem(entry.key()).isPresent()) {
                return InteractionResult.PASS;
            }
            return useLegacyItem(context);
        }

        /**
         * Runs the legacy right-click against a mirrored inventory. On the server, persisted
         * legacy data is loaded first, and the call runs inside logicTransaction with item drops
         * captured. On the client it goes through ClientContainerBridge. If the call throws, the
         * mirrored inventory is reset to before and the error falls through to the FAIL result.
         * Results go back to the server player as messages, chat feedback and saved persisted
         * data, before the hand stack is reread for the return value.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                          InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            try {
                Object world = services.worlds().bound(level);
                LegacyTiles.Placer source = placer(player);
                LegacyClientData.Stack held = snapshot(stack);
                if (!level.f_46443_) {
                    itemUse.loadPersisted(world, source,
                            player.getPersistentData().m_128463_(LEGACY_ENTITY_DATA));
                }
                List<LegacyClientData.Stack> before = hostInventory(player);
                // For the off hand, the legacy code is shown the held stack in the selected hotbar
                // slot, since the mirrored inventory has no off-hand slot.
                if (hand == InteractionHand.OFF_HAND) before.set(player.m_150109_().f_35977_, held);
                Object actor = exposeLegacyInventory(player, world, before, held);
                LegacyItemUse.Result result;
                try {
                    result = level.f_46443_
                            ? ClientContainerBridge.useItem(() -> itemUse.rightClick(
                            world, source, held))
                            : logicTransaction(level, player.m_20183_(), () ->
                            LegacyItemDrops.capture(ModernContentBridge.this, player, () ->
                                    itemUse.rightClick(world, source, held)), true);
                } catch (Exception failure) {
                    services.playerInventory().write(actor, before);
                    throw failure;
                }
                if (!level.f_46443_) collectLegacyInventory(player, actor, before, hand);
                if (player instanceof ServerPlayer serverPlayer) {
                    result.messages().forEach(message -> ScanSyncChannel.sendToPlayer(serverPlayer, message));
                    result.feedback().forEach(message -> serverPlayer.m_5661_(Component.m_237113_(message), false));
                    serverPlayer.getPersistentData().m_128382_(
                            LEGACY_ENTITY_DATA, itemUse.savePersisted(world, source));
                }
                // Reread after the legacy call, because collectLegacyInventory may have replaced
                // the stack in that hand.
                ItemStack updated = player.m_21120_(hand);
                if (!result.used()) return InteractionResultHolder.m_19098_(updated);
                // A positive use duration starts host item use with this hand, which is what later
                // drives m_5929_ and m_5551_.
                if (result.useDuration() > 0) player.m_6672_(hand);
                if (result.prompt() != null && level.f_46443_) {
                    player.m_5661_(Component.m_237113_(result.prompt()), true);
                }
                return InteractionResultHolder.m_19096_(updated);
            } catch (Exception failure) {
                LogUtils.getLogger()
                        .error("MFCL legacy item use failed for {}", entry.key(), failure);
                return InteractionResultHolder.m_19100_(stack);
            }
        }

        /**
         * Any failure, including a stack whose NBT snapshot rejects, means no use duration.
         */
        @Override
        public int m_8105_(ItemStack stack) {
            try {
                return itemUse.useDuration(snapshot(stack));
            } catch (Exception failure) {
                return 0;
            }
        }

        /**
         * Only players are handled. When the legacy using tick yields a scan on the client, it is
         * forwarded to the server with prefix "@", where applyServerScan checks it again. Failures
         * are logged at debug level only.
         */
        @Override
        public void m_5929_(Level level, LivingEntity living, ItemStack stack, int remaining) {
            if (!(living instanceof Player player)) return;
            try {
                LegacyItemUse.Scan scan = itemUse.usingTick(services.worlds().bound(level),
                        placer(player), snapshot(stack), remaining);
                if (scan != null && level.f_46443_) {
                    ScanSyncChannel.sendToServer(scan, "@");
                }
            } catch (Exception failure) {
                LogUtils.getLogger()
                        .debug("MFCL legacy using tick failed for {}", entry.key(), failure);
            }
        }

        /**
         * Releases a held use through legacy code. The finally block copies inventory changes back
         * on the server even if release throws, so items the legacy code already moved are not
         * lost.
         */
        @Override
        public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
            if (!(living instanceof Player player)) return;
            try {
                Object world = services.worlds().bound(level);
                LegacyTiles.Placer source = placer(player);
                LegacyClientData.Stack held = snapshot(stack);
                List<LegacyClientData.Stack> before = hostInventory(player);
                Object actor = exposeLegacyInventory(player, world, before, held);
                try {
                    itemUse.release(world, source, held, timeLeft);
                } finally {
                    if (!level.f_46443_) collectLegacyInventory(player, actor, before);
                }
            } catch (Exception failure) {
                LogUtils.getLogger()
                        .debug("MFCL legacy release failed for {}", entry.key(), failure);
            }
        }

        /**
         * Supplies a renderer that becomes active only for keys listed in customItems.
         */
        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(customRenderer(() -> entry == null ? null : entry.key()));
        }
    }

    /**
     * Builds the legacy placer from the player's UUID, name, position, both rotations, the
     * f_35937_ ability flag and m_6144_.
     */
    private static LegacyTiles.Placer placer(Player player) {
        return new LegacyTiles.Placer(player.m_20148_(), player.m_7755_().getString(),
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_(),
                player.m_150110_().f_35937_, player.m_6144_());
    }

    /**
     * Mirrors the 36 main inventory slots in order. Empty slots and stacks that cannot be
     * converted both become null, so legacy code sees an unconvertible host stack as an empty
     * slot.
     */
    private List<LegacyClientData.Stack> hostInventory(
            Player player) {
        Inventory inventory = player.m_150109_();
        ArrayList<LegacyClientData.Stack> result = new ArrayList<>(36);
        for (int slot = 0; slot < 36; ++slot) {
            ItemStack stack = inventory.m_8020_(slot);
            result.add(stack.m_41619_() ? null : toLegacy(stack));
        }
        return result;
    }

    /**
     * Swallows conversion failures and returns null, which hostInventory stores as an empty slot.
     */
    private LegacyClientData.Stack toLegacy(ItemStack stack) {
        try {
            return gameplayStack(stack);
        } catch (Exception unmapped) {
            return null;
        }
    }

    /**
     * Creates the actor with the held stack, writes the mirrored contents, and selects the same
     * hotbar index the host player has selected.
     */
    private Object exposeLegacyInventory(Player player, Object world,
                                         List<LegacyClientData.Stack> contents,
                                         LegacyClientData.Stack held) throws Exception {
        Object actor = itemUse.clientActor(world, placer(player), held);
        services.playerInventory().write(actor, contents);
        services.playerInventory().select(actor, player.m_150109_().f_35977_);
        return actor;
    }

    private void collectLegacyInventory(Player player,
                                        Object actor, List<LegacyClientData.Stack> before) throws Exception {
        collectLegacyInventory(player, actor, before, InteractionHand.MAIN_HAND);
    }

    /**
     * Copies back only slots whose legacy stack changed, checking up to 36 slots or the length of
     * the read list, whichever is smaller. In the off-hand case, the selected slot goes to that
     * hand. A change into a slot that looked empty to legacy code but holds an unconvertible host
     * stack is set aside and added through m_150079_ after the loop. For example, if slot 4 holds
     * an unmapped host item and legacy code puts a torch there, the host item stays and the torch
     * is inserted elsewhere.
     */
    private void collectLegacyInventory(Player player,
                                        Object actor, List<LegacyClientData.Stack> before,
                                        InteractionHand hand) throws Exception {
        List<LegacyClientData.Stack> after = services.playerInventory().read(actor);
        Inventory inventory = player.m_150109_();
        List<ItemStack> displaced = new ArrayList<>();
        for (int slot = 0; slot < after.size() && slot < 36; ++slot) {
            if (!sameLegacy(before.get(slot), after.get(slot))) {
                try {
                    ItemStack updated = after.get(slot) == null ? ItemStack.f_41583_
                            : gameplayStack(after.get(slot));
                    if (hand == InteractionHand.OFF_HAND && slot == inventory.f_35977_) {
                        player.m_21008_(hand, updated);
                    } else if (before.get(slot) == null && !inventory.m_8020_(slot).m_41619_()) {
                        // The host stack there has no legacy form, so the legacy code saw the slot empty: it stays.
                        displaced.add(updated);
                    } else inventory.m_6836_(slot, updated);
                } catch (Exception ignored) {
                    // Stacks without a host mapping leave the host slot unchanged.
                }
            }
        }
        for (ItemStack stack : displaced) inventory.m_150079_(stack);
        inventory.m_6596_();
    }

    /**
     * Two nulls are equal and one null never is. Otherwise key, metadata, count and tag must
     * match, and the name is ignored.
     */
    private static boolean sameLegacy(LegacyClientData.Stack a, LegacyClientData.Stack b) {
        if (a == null || b == null) return a == b;
        return a.key().equals(b.key()) && a.metadata() == b.metadata()
                && a.count() == b.count() && a.tag().equals(b.tag());
    }

    /**
     * The renderer is built on the first request and reused afterwards by this extension instance.
     * A null return for keys outside customItems leaves host rendering in place.
     */
    private IClientItemExtensions customRenderer(
            Supplier<String> key) {
        return new IClientItemExtensions() {
            private LegacyItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                String value = key.get();
                if (value == null || !declarations.customItems().contains(value)) return null;
                if (renderer == null) renderer = new LegacyItemRenderer(ModernContentBridge.this, value);
                return renderer;
            }
        };
    }

    private final class MirroredBlockItem extends BlockItem {
        private final LegacyContent.Item entry;

        MirroredBlockItem(MirroredBlock block, Properties properties, LegacyContent.Item entry) {
            super(block, properties);
            this.entry = entry;
        }

        @Override
        public Component m_7626_(ItemStack stack) {
            return name(entry, stack);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            tooltip(entry, stack, lines);
        }

        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(customRenderer(() -> entry == null ? null : entry.key()));
        }

        /**
         * Blocks placement when canPlace fails, showing the pending message only on the client
         * side (f_46443_). For stacks that are not m_41763_, metadata outside 0..15 fails before
         * legacy placement is tried.
         */
        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            if (!canPlace(((MirroredBlock) m_40614_()).entry, metadata(context.m_43722_()))) {
                if (context.m_43723_() != null && context.m_43725_().f_46443_) {
                    context.m_43723_().m_5661_(Component.m_237115_("mfcl.content.special_block_pending"), true);
                }
                return InteractionResult.FAIL;
            }
            if (!context.m_43722_().m_41763_()
                    && (metadata(context.m_43722_()) < 0 || metadata(context.m_43722_()) > 15)) {
                return InteractionResult.FAIL;
            }
            return useLegacyItem(context);
        }

        /**
         * On an exception from the host placement, the state captured before the attempt is
         * written back at the position with flag 3, the error is logged and reported, and FAIL is
         * returned.
         */
        @Override
        public InteractionResult m_40576_(BlockPlaceContext context) {
            if (!canPlace(((MirroredBlock) m_40614_()).entry, metadata(context.m_43722_()))) {
                return InteractionResult.FAIL;
            }
            BlockPos position = context.m_8083_();
            BlockState before = context.m_43725_().m_8055_(position);
            try {
                return super.m_40576_(context);
            } catch (Exception failure) {
                context.m_43725_().m_7731_(position, before, 3);
                LogUtils.getLogger().error(
                        "MFCL legacy block placement failed for {} at {}",
                        entry.key(), position, failure);
                if (context.m_43723_() != null) {
                    context.m_43723_().m_5661_(Component.m_237115_("mfcl.content.placement_failed"), true);
                }
                return InteractionResult.FAIL;
            }
        }

        /**
         * Metadata starts as the stack value masked to 0..15; for example, 18 becomes 2. Only when
         * level.f_46443_ is false, the legacy placement hook may replace it, given the clicked
         * face and the hit point relative to the block corner. Its result is masked again before
         * being set. A failure there is rethrown as IllegalStateException.
         */
        @Override
        protected BlockState m_5965_(BlockPlaceContext context) {
            BlockState state = super.m_5965_(context);
            if (state == null) return null;
            int meta = metadata(context.m_43722_()) & 15;
            if (!context.m_43725_().f_46443_) try {
                BlockPos position = context.m_8083_();
                Vec3 hit = context.m_43720_().m_82492_(
                        position.m_123341_(), position.m_123342_(), position.m_123343_());
                meta = blockShapes.placement(entry.blockKey(), services.worlds().bound(context.m_43725_()),
                        position.m_123341_(), position.m_123342_(), position.m_123343_(),
                        context.m_43719_().m_122411_(), (float) hit.f_82479_,
                        (float) hit.f_82480_, (float) hit.f_82481_, meta);
            } catch (Exception error) {
                throw new IllegalStateException("Cannot evaluate original placement metadata for "
                        + entry.key(), error);
            }
            return state.m_61124_(METADATA, meta & 15);
        }
    }

    /**
     * Redstone capabilities are asked of legacy logic once per block instance, and the constructor
     * fails if they cannot be read.
     */
    private class MirroredBlock extends Block {
        private final LegacyContent.Block entry;
        private final boolean powerSource;
        private final boolean comparatorSource;

        MirroredBlock(LegacyContent.Block entry) {
            super(properties(entry));
            this.entry = entry;
            // The default state carries metadata 0, the value given to stacks and states without
            // explicit metadata.
            m_49959_(m_49966_().m_61124_(METADATA, 0));
            try {
                this.powerSource = services.logic().providesPower(entry.key());
                this.comparatorSource = services.logic().hasComparator(entry.key());
            } catch (Exception failure) {
                throw new IllegalStateException(
                        "Cannot read original redstone declarations", failure);
            }
        }

        @Override
        public boolean m_7899_(BlockState state) {
            return powerSource;
        }

        @Override
        public boolean m_7278_(BlockState state) {
            return comparatorSource;
        }

        /**
         * Legacy comparator output for this position. A failure is recorded in diagnostics and
         * reads as 0.
         */
        @Override
        public int m_6782_(
                BlockState state, Level level, BlockPos pos) {
            try {
                return services.logic().comparator(entry.key(),
                        services.worlds().bound(level), pos.m_123341_(),
                        pos.m_123342_(), pos.m_123343_());
            } catch (Exception failure) {
                LegacyDiagnostics.legacyFailure("comparator " + entry.key(), failure);
                LogUtils.getLogger()
                        .error("MFCL original comparator query failed at {}", pos, failure);
                return 0;
            }
        }

        @Override
        public int m_6378_(
                BlockState state, BlockGetter level,
                BlockPos pos, Direction side) {
            return power(state, level, pos, side, false);
        }

        @Override
        public int m_6376_(
                BlockState state, BlockGetter level,
                BlockPos pos, Direction side) {
            return power(state, level, pos, side, true);
        }

        /**
         * m_6376_ passes direct=true and m_6378_ passes false. Blocks that declared no power
         * return 0 without calling legacy code. A failure is logged and reads as 0.
         */
        private int power(BlockState state, BlockGetter level,
                          BlockPos pos, Direction side, boolean direct) {
            if (!powerSource) return 0;
            try {
                return services.logic().signal(entry.key(), renderView(level, pos, state),
                        side.m_122411_(), direct);
            } catch (Exception failure) {
                LegacyDiagnostics.legacyFailure("redstone power " + entry.key(), failure);
                LogUtils.getLogger()
                        .error("MFCL original power query failed at {}", pos, failure);
                return 0;
            }
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(METADATA);
        }

        /**
         * Client calls succeed at once without legacy work. On the server, a 40-slot legacy
         * inventory is built from the host inventory, with the off-hand stack put in the selected
         * slot when the off hand is used. legacy activate runs inside logicTransaction, with its
         * inventory, messages and menus buffered in the pending lists. They are applied only after
         * the transaction has finished, so a throw rolls blocks back without touching the
         * inventory.
         */
        @Override
        public InteractionResult m_6227_(
                BlockState state, Level level, BlockPos pos,
                Player player, InteractionHand hand,
                BlockHitResult hit) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            try {
                List<ItemStack> pendingInventory = new ArrayList<>();
                List<String> pendingMessages = new ArrayList<>();
                List<LegacyDeviceContainers.Open> pendingMenus = new ArrayList<>();
                int selected = player.m_150109_().f_35977_;
                InteractionResult outcome = logicTransaction(level, pos, () -> {
                    List<LegacyClientData.Stack> inventory = new ArrayList<>();
                    // gameplayStack throws for a host stack with no legacy form, which ends the
                    // interaction in the FAIL branch below.
                    for (int legacySlot = 0; legacySlot < 40; ++legacySlot) {
                        inventory.add(gameplayStack(
                                player.m_150109_().m_8020_(legacySlot)));
                    }
                    if (hand == InteractionHand.OFF_HAND) {
                        inventory.set(selected, gameplayStack(player.m_21206_()));
                    }
                    var point = hit.m_82450_().m_82492_(
                            pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                    LegacyTiles.Placer actor = new LegacyTiles.Placer(
                            player.m_20148_(), player.m_7755_().getString(),
                            player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            player.m_146908_(), player.m_146909_(),
                            player.m_150110_().f_35937_, player.m_6144_());
                    LegacyBlockLogic.Activation result = services.logic().activate(
                            entry.key(), services.worlds().bound(level),
                            pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), actor,
                            inventory, selected, hit.m_82434_().m_122411_(),
                            (float) point.f_82479_, (float) point.f_82480_,
                            (float) point.f_82481_);
                    // Null legacy entries become empty host stacks through gameplayStack(Stack).
                    pendingInventory.addAll(result.inventory().stream()
                            .map(ModernContentBridge.this::gameplayStack).toList());
                    pendingMessages.addAll(result.messages());
                    if (result.device() != null) pendingMenus.add(result.device());
                    return result.handled() ? InteractionResult.CONSUME : InteractionResult.PASS;
                }, true);
                // Expects one replacement per slot 0..39. Where m_150942_ matches the current
                // stack, only the count is changed. Otherwise the current stack is zeroed and the
                // replacement is put in the slot, or in the off hand for the selected slot when
                // the off hand was used.
                if (!pendingInventory.isEmpty()) {
                    for (int slot = 0; slot < 40; ++slot) {
                        ItemStack replacement = pendingInventory.get(slot);
                        ItemStack current = slot == selected
                                && hand == InteractionHand.OFF_HAND ? player.m_21206_()
                                : player.m_150109_().m_8020_(slot);
                        if (ItemStack.m_150942_(current, replacement)) {
                            current.m_41764_(replacement.m_41613_());
                        } else {
                            current.m_41764_(0);
                            if (slot == selected && hand == InteractionHand.OFF_HAND) {
                                player.m_21008_(hand, replacement);
                            } else {
                                player.m_150109_().m_6836_(slot, replacement);
                            }
                        }
                    }
                    player.m_150109_().m_6596_();
                    player.f_36095_.m_38946_();
                }
                pendingMessages.forEach(message -> player.m_5661_(
                        Component.m_237113_(message), false));
                if (player instanceof ServerPlayer serverPlayer) {
                    for (LegacyDeviceContainers.Open menu : pendingMenus) {
                        LegacyDeviceMenu.open(serverPlayer, ModernContentBridge.this, menu);
                    }
                }
                // CONSUME when legacy code reported handled, otherwise PASS. On any failure the
                // player gets an action-bar note and the result is FAIL.
                return outcome;
            } catch (Exception failure) {
                LogUtils.getLogger()
                        .error("MFCL original block interaction failed for {} at {}",
                                entry.key(), pos, failure);
                player.m_5661_(Component.m_237113_("此设备的部分交互尚未支持。"), true);
                return InteractionResult.FAIL;
            }
        }

        /**
         * Forwards block events to legacy logic. A failure is recorded and returns false.
         */
        @Override
        public boolean m_8133_(BlockState state, Level level, BlockPos pos, int event, int data) {
            try {
                return services.logic().event(entry.key(), services.worlds().bound(level),
                        pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), event, data);
            } catch (Exception failure) {
                LegacyDiagnostics.legacyFailure("block event " + entry.key(), failure);
                LogUtils.getLogger()
                        .error("MFCL original block event failed for {} at {}",
                                entry.key(), pos, failure);
                return false;
            }
        }

        /**
         * The legacy scheduled tick runs inside a transaction anchored at this position, so its
         * block changes roll back if it throws. The failure is then only logged.
         */
        @Override
        public void m_213897_(
                BlockState state, ServerLevel level,
                BlockPos pos, RandomSource random) {
            try {
                logicTransaction(level, pos, () -> {
                    services.logic().scheduled(entry.key(), services.worlds().bound(level),
                            pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                    return null;
                }, true);
            } catch (Exception failure) {
                LegacyDiagnostics.legacyFailure("scheduled tick " + entry.key(), failure);
                LogUtils.getLogger()
                        .error("MFCL original scheduled tick failed for {} at {}",
                                entry.key(), pos, failure);
            }
        }

        /**
         * INVISIBLE only for negative render types that have a tile renderer for this metadata.
         * Everything else uses the block model.
         */
        @Override
        public RenderShape m_7514_(BlockState state) {
            return entry.renderType() < 0 && blockRendering.hasTileRenderer(entry.key(),
                    state.m_61143_(METADATA))
                    ? RenderShape.INVISIBLE : RenderShape.MODEL;
        }

        @Override
        public VoxelShape m_5940_(
                BlockState state, BlockGetter level,
                BlockPos pos, CollisionContext context) {
            return shape(state, level, pos, false);
        }

        @Override
        public VoxelShape m_5939_(
                BlockState state, BlockGetter level,
                BlockPos pos, CollisionContext context) {
            return shape(state, level, pos, true);
        }

        /**
         * States that fail canPlace get the m_83144_ shape. Otherwise the collision or outline
         * boxes from legacy code are merged with m_83110_, starting from m_83040_, so an empty box
         * list gives that starting shape. Any box without positive extent on some axis is skipped;
         * for example, minY 0.5 with maxY 0.5 is dropped. Failures are rethrown.
         */
        private VoxelShape shape(
                BlockState state, BlockGetter level,
                BlockPos pos, boolean collision) {
            if (!canPlace(entry, state.m_61143_(METADATA))) return Shapes.m_83144_();
            try {
                LegacyBlockShapes.Shapes original = blockShapes.shapes(entry.key(),
                        renderView(level, pos, state));
                List<LegacyBlockShapes.Box> boxes = collision
                        ? original.collision() : original.outline();
                VoxelShape result = Shapes.m_83040_();
                for (LegacyBlockShapes.Box box : boxes) {
                    if (box.maxX() <= box.minX() || box.maxY() <= box.minY()
                            || box.maxZ() <= box.minZ()) continue;
                    result = Shapes.m_83110_(result, Shapes.m_83048_(
                            box.minX(), box.minY(), box.minZ(),
                            box.maxX(), box.maxY(), box.maxZ()));
                }
                return result;
            } catch (Exception error) {
                throw new IllegalStateException("Cannot evaluate original shape "
                        + entry.key() + " at " + pos, error);
            }
        }

        @Override
        public ItemStack m_7397_(
                BlockGetter level, BlockPos pos, BlockState state) {
            return itemForBlock(entry.key(), state.m_61143_(METADATA));
        }

        /**
         * Runs only when level.f_46443_ is false. For a state with a block entity whose entry has
         * a tile at this metadata, the LegacyBlockEntity must already be present and is given its
         * legacy tile before the legacy placed hook runs. The tile is synchronised afterwards. Any
         * failure is rethrown as IllegalStateException.
         */
        @Override
        public void m_6402_(
                Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
            if (level.f_46443_) return;
            try {
                if (state.m_155947_() && entry.hasTile(state.m_61143_(METADATA))) {
                    if (!(level.m_7702_(pos) instanceof LegacyBlockEntity tile)) {
                        throw new IllegalStateException("Missing host tile envelope");
                    }
                    tile.legacy();
                }
                // A null placer passes null. Unlike the player placer, this one omits the ability
                // flag and sneaking state.
                LegacyTiles.Placer actor = placer == null ? null
                        : new LegacyTiles.Placer(placer.m_20148_(), placer.m_7755_().getString(),
                        placer.m_20185_(), placer.m_20186_(), placer.m_20189_(),
                        placer.m_146908_(), placer.m_146909_());
                services.tiles().placed(entry.key(), services.worlds().bound(level),
                        pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), actor, snapshot(stack));
                if (level.m_7702_(pos) instanceof LegacyBlockEntity tile) tile.synchronize();
            } catch (Exception error) {
                throw new IllegalStateException("Original onBlockPlacedBy failed for "
                        + entry.key(), error);
            }
        }

        /**
         * States that fail canPlace drop nothing. Declared drops are drawn using a random value
         * from the loot level, then the tile inventory is added. Any drop without a host mapping
         * aborts the whole list with IllegalStateException.
         */
        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
            if (!canPlace(entry, state.m_61143_(METADATA))) return List.of();
            try {
                ArrayList<ItemStack> result = new ArrayList<>();
                for (LegacyClientData.Stack drop : declarations.drops(
                        entry.key(), state.m_61143_(METADATA),
                        params.m_287258_().f_46441_.m_188505_())) {
                    ItemStack mapped = mapStack(drop);
                    if (mapped.m_41619_()) {
                        throw new UnsupportedOperationException("Unmapped original block drop: " + drop.key());
                    }
                    result.add(mapped);
                }
                if (params.m_287159_(LootContextParams.f_81462_)
                        instanceof LegacyBlockEntity tile) {
                    // A broken block's tile is already removed: its inventory comes from the data it kept.
                    Object legacy = !tile.m_58901_() ? tile.legacyOrNull() : tile.renderData().length == 0 ? null
                            : services.tiles().snapshotInstance(null, tile.renderData());
                    // A tile rebuilt from its stored data is loaded with that same data before its
                    // inventory is read.
                    if (legacy != null && tile.m_58901_()) services.tiles().load(legacy, tile.renderData());
                    if (legacy != null) for (LegacyClientData.Stack drop :
                            services.tiles().inventory(legacy)) {
                        ItemStack mapped = mapStack(drop);
                        if (mapped.m_41619_()) throw new UnsupportedOperationException(
                                "Unmapped original inventory drop: " + drop.key());
                        result.add(mapped);
                    }
                }
                return result;
            } catch (Exception failure) {
                throw new IllegalStateException("Cannot execute original block drops for "
                        + entry.key(), failure);
            }
        }
    }

    /**
     * Every state of this block gets a LegacyBlockEntity. Ticking is offered only when
     * level.f_46443_ is false and only for the registered tileType.
     */
    private final class MirroredTileBlock extends MirroredBlock implements EntityBlock {
        MirroredTileBlock(LegacyContent.Block entry) {
            super(entry);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new LegacyBlockEntity(ModernContentBridge.this, pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
                Level level, BlockState state, BlockEntityType<T> type) {
            return !level.f_46443_ && type == tileType
                    ? (world, pos, current, tile) -> ((LegacyBlockEntity) tile).tickServer()
                    : null;
        }
    }

    /**
     * Linear scan in declaration order: the first item whose blockKey matches gives a stack of 1
     * with this metadata. If no item matches, the empty stack is returned.
     */
    public ItemStack itemForBlock(String key, int metadata) {
        for (LegacyContent.Item item : declarations.items()) {
            if (key.equals(item.blockKey())) return stack(item.key(), metadata, 1, "");
        }
        return ItemStack.f_41583_;
    }

    /**
     * Uses the state currently at origin as the center.
     */
    public LegacyBlockRendering.View renderView(
            BlockGetter level, BlockPos origin) {
        return renderView(level, origin, level.m_8055_(origin));
    }

    /**
     * Coordinates are offsets from origin. The center state stands in for offset (0,0,0), so
     * callers can describe a state not yet in the level. Biome lookup uses HostBiomeQueries when
     * the getter is a LevelReader and ClientBiomeQueries otherwise.
     */
    public LegacyBlockRendering.View renderView(
            BlockGetter level, BlockPos origin, BlockState center) {
        return new LegacyBlockRendering.View() {
            @Override
            public String biome(int x, int z) {
                BlockPos pos = origin.m_7918_(x, 0, z);
                return level instanceof LevelReader reader
                        ? HostBiomeQueries.key(reader, pos)
                        : ClientBiomeQueries.key(pos);
            }

            @Override
            public HostWorldAccess.Block block(int x, int y, int z) {
                BlockState state = x == 0 && y == 0 && z == 0 ? center
                        : level.m_8055_(origin.m_7918_(x, y, z));
                // Non-mirrored states go by host registry id: air becomes "minecraft:air" and
                // grass_block becomes "minecraft:grass". Ids unknown to legacy code become stone
                // when m_60804_ holds and air otherwise, always with metadata 0.
                if (state.m_61138_(METADATA)) return legacyBlock(state);
                String id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
                if (state.m_60795_()) id = "minecraft:air";
                if (id.equals("minecraft:grass_block")) id = "minecraft:grass";
                if (!legacyBlockKeys.contains(id)) {
                    id = state.m_60804_(level, origin.m_7918_(x, y, z))
                            ? "minecraft:stone" : "minecraft:air";
                }
                return new HostWorldAccess.Block(id, 0);
            }

            @Override
            public byte[] tileData(int x, int y, int z) {
                // At the origin, tile data is withheld when the block now in the level differs
                // from the supplied center block, so data from another block is never reported.
                if (x == 0 && y == 0 && z == 0
                        && level.m_8055_(origin).m_60734_() != center.m_60734_()) return null;
                return level.m_7702_(origin.m_7918_(x, y, z))
                        instanceof LegacyBlockEntity tile ? tile.renderData() : null;
            }

            @Override
            public long time() {
                // Getters that are not a Level report time 0.
                return level instanceof Level world ? world.m_46467_() : 0L;
            }
        };
    }

    /**
     * Returns PASS without a player and SUCCESS when level.f_46443_ is set. On the server, legacy
     * placement runs in a new PlacementTransaction. If legacy code does not use the item, it
     * returns PASS and closing the transaction restores every recorded position. On use, the
     * transaction commits and, unless f_35937_ holds, the stack count follows the legacy result (0
     * for a null stack). A changed tag replaces the hand stack. Any exception, including a nested
     * transaction, rolls back and returns FAIL.
     */
    private InteractionResult useLegacyItem(UseOnContext context) {
        if (context.m_43723_() == null) return InteractionResult.PASS;
        if (context.m_43725_().f_46443_) return InteractionResult.SUCCESS;
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockPos pos = context.m_8083_();
        var hit = context.m_43720_().m_82492_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        try (PlacementTransaction transaction = new PlacementTransaction(level)) {
            LegacyTiles.Placer actor = new LegacyTiles.Placer(player.m_20148_(), player.m_7755_().getString(),
                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    player.m_146908_(), player.m_146909_(),
                    player.m_150110_().f_35937_, player.m_6144_());
            LegacyItemPlacement.Result result = new LegacyItemPlacement(services).use(
                    services.worlds().bound(level), actor, snapshot(stack),
                    pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    context.m_43719_().m_122411_(), (float) hit.f_82479_,
                    (float) hit.f_82480_, (float) hit.f_82481_);
            if (!result.used()) return InteractionResult.PASS;
            transaction.commit();
            if (!player.m_150110_().f_35937_) {
                if (result.stack() == null) stack.m_41764_(0);
                else {
                    stack.m_41764_(result.stack().count());
                    if (!result.stack().tag().equals(snapshot(stack).tag())) {
                        player.m_21008_(context.m_43724_(), mapStack(result.stack()));
                    }
                }
            }
            return InteractionResult.CONSUME;
        } catch (Exception failure) {
            LogUtils.getLogger()
                    .error("MFCL original item placement failed for {} at {}",
                            BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()), pos, failure);
            player.m_5661_(Component.m_237115_("mfcl.content.placement_failed"), true);
            return InteractionResult.FAIL;
        }
    }

    /**
     * Records the position only when this thread has an open transaction on the same level object.
     * Otherwise it does nothing.
     */
    public void beforeMutation(Level level, BlockPos pos) {
        PlacementTransaction transaction = placement.get();
        if (transaction != null && transaction.level == level) transaction.record(pos);
    }

    /**
     * Inside an open transaction, it records the position and runs the action, leaving commit or
     * rollback to the transaction's owner. Otherwise it opens a transaction, records the position,
     * runs the action and commits with the given immediate flag. If the action throws, close()
     * restores the recorded positions and the exception propagates.
     */
    public <T> T logicTransaction(
            Level level, BlockPos pos, Callable<T> action,
            boolean immediate) throws Exception {
        if (placement.get() != null) {
            beforeMutation(level, pos);
            return action.call();
        }
        try (PlacementTransaction transaction = new PlacementTransaction(level)) {
            transaction.record(pos);
            T result = action.call();
            transaction.commit(immediate);
            return result;
        }
    }

    /**
     * While a transaction on this level is open, the action is queued and runs only after commit.
     * A rollback never runs it. Without such a transaction it runs immediately.
     */
    public void afterCommit(Level level, Runnable action) {
        PlacementTransaction transaction = placement.get();
        if (transaction != null && transaction.level == level) transaction.effects.add(action);
        else action.run();
    }

    /**
     * Snapshot and undo log for block changes made by legacy code on one level. It registers
     * itself as this thread's transaction on creation. Either commit or close ends it, and close
     * must follow in every case, which try-with-resources provides.
     */
    private final class PlacementTransaction implements AutoCloseable {
        private record Before(BlockState state, CompoundTag tile) {
        }

        private final Level level;
        private final Map<BlockPos, Before> before = new LinkedHashMap<>();
        private final List<Runnable> effects = new ArrayList<>();
        private boolean committed;

        PlacementTransaction(Level level) {
            if (placement.get() != null) throw new IllegalStateException("Nested legacy placement");
            this.level = level;
            placement.set(this);
        }

        /**
         * Keyed by m_7949_ of the position. computeIfAbsent keeps the first snapshot, so a
         * rollback restores the state from before the first change, along with the tile NBT from
         * m_187480_ when a tile exists.
         */
        void record(BlockPos pos) {
            before.computeIfAbsent(pos.m_7949_(), key -> {
                BlockEntity tile = level.m_7702_(key);
                return new Before(level.m_8055_(key),
                        tile == null ? null : tile.m_187480_());
            });
        }

        void commit() {
            commit(true);
        }

        /**
         * LegacyBlockEntity tiles at the recorded positions capture their changes first. The
         * thread-local is cleared before the queued effects run, so an effect that starts its own
         * transaction does not hit the nesting check.
         */
        void commit(boolean immediate) {
            for (BlockPos pos : before.keySet()) {
                if (level.m_7702_(pos) instanceof LegacyBlockEntity tile) {
                    tile.captureChanges(immediate);
                }
            }
            committed = true;
            placement.remove();
            effects.forEach(Runnable::run);
        }

        /**
         * Always clears this thread's transaction. When not committed, positions are restored in
         * reverse recording order with flag 3, and saved tile NBT is reloaded into any tile
         * present there. For example, if A then B were recorded, B is restored before A.
         */
        @Override
        public void close() {
            placement.remove();
            if (committed) return;
            ArrayList<BlockPos> positions = new ArrayList<>(before.keySet());
            Collections.reverse(positions);
            for (BlockPos pos : positions) {
                Before saved = before.get(pos);
                level.m_7731_(pos, saved.state(), 3);
                if (saved.tile() != null && level.m_7702_(pos) != null) {
                    level.m_7702_(pos).m_142466_(saved.tile());
                }
            }
        }
    }

    /**
     * Hardness and resistance come from the declaration, light is a constant per block, and
     * non-opaque entries get m_60955_.
     */
    private static BlockBehaviour.Properties properties(LegacyContent.Block entry) {
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.m_284310_()
                .m_60913_(entry.hardness(), entry.resistance())
                .m_60953_(state -> entry.light());
        if (!entry.opaque()) properties.m_60955_();
        return properties;
    }
}
