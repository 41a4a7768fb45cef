/*
 * Runs a two-phase acceptance check of legacy content on a server, driven entirely by server
 * ticks. In the write phase it places a legacy chest block and a host chest beside it, fills both
 * with items, waits 100 units of level time, checks them, saves the world and stores the chest
 * position in a JSON state file. The verify phase reads that position back on a later start and
 * repeats the checks to show the data survived a restart. In both phases finish() writes a JSON
 * report and a log line, and any exception or the five-minute deadline ends the run as FAIL.
 */
package github.com.gengyoubo.mfcl.content;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.items.IItemHandler;

public final class ServerHostSmokeProbe {
    /**
     * Contains "aer", which expectEssence looks for in the converted stack's tag.
     */
    private static final String ESSENCE_TAG = "{Aspects:[{key:aer,amount:3}]}";

    private final ModernContentBridge bridge;
    /**
     * True for the write phase and false for verify, fixed once in install.
     */
    private final boolean write;
    /**
     * Insertion-ordered, so the report lists keys in the order they were recorded.
     */
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Wall-clock limit set when the probe is built; tick compares it against System.nanoTime on
     * every END tick.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(5);
    private BlockPos chest;
    /**
     * -1 means the first END tick has not run yet; afterwards it holds the value of
     * level.m_46467_() from that tick.
     */
    private long started = -1L;
    /**
     * Set by finish so later ticks return at once, after a pass or a failure alike.
     */
    private boolean done;

    private ServerHostSmokeProbe(ModernContentBridge bridge, boolean write) {
        this.bridge = bridge;
        this.write = write;
    }

    public static void install(ModernContentBridge bridge, String phase) {
        // The phase must match "write" or "verify" exactly, including case; anything else fails
        // before a listener is added.
        if (!phase.equals("write") && !phase.equals("verify")) {
            throw new IllegalArgumentException("mfcl.test.server must be write or verify: " + phase);
        }
        IEventBus bus = MinecraftForge.EVENT_BUS;
        ServerHostSmokeProbe probe = new ServerHostSmokeProbe(bridge, phase.equals("write"));
        bus.addListener((TickEvent.ServerTickEvent event) -> probe.tick(event));
    }

    private void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase is used, so each server tick is handled once.
        if (event.phase != TickEvent.Phase.END || done) {
            return;
        }
        MinecraftServer server = event.getServer();
        try {
            if (System.nanoTime() > deadline) {
                throw new IllegalStateException("Server acceptance timed out");
            }
            ServerLevel level = server.m_129783_();
            // The first tick records the run's facts and either builds the fixture or loads its
            // position, then returns without checking anything.
            if (started < 0L) {
                proof.put("dedicated", server.m_6982_());
                proof.put("phase", write ? "write" : "verify");
                if (write) {
                    setup(level);
                } else {
                    chest = read(server);
                }
                started = level.m_46467_();
                return;
            }
            // Checks start once the level time is at least 100 past started; for example, if
            // started is 40, the first check runs when the time reaches 140.
            if (level.m_46467_() - started < 100L) {
                return;
            }
            verify(level);
            if (write) {
                // Only the write phase saves and records state; a false return from the save call
                // counts as a failure.
                if (!server.m_195514_(false, true, true)) {
                    throw new IllegalStateException("World save reported failure");
                }
                proof.put("saved", true);
                // Coordinates are written only after the save succeeds, so a failed save leaves
                // the state file untouched by this run.
                Files.writeString(state(server), new Gson().toJson(new State(chest.m_123341_(), chest.m_123342_(), chest.m_123343_())));
            } else {
                proof.put("stateSurvivedRestart", true);
            }
            proof.put("status", "PASS");
            finish(server, null);
        } catch (Throwable failure) {
            proof.put("status", "FAIL");
            proof.put("failure", failure.toString());
            finish(server, failure);
        }
    }

    /**
     * The legacy chest goes at the spawn's x and z, 20 below level.m_151558_(); the host chest
     * goes at chest.m_122029_() beside it.
     */
    private void setup(ServerLevel level) throws Exception {
        BlockPos spawn = level.m_220360_();
        chest = new BlockPos(spawn.m_123341_(), level.m_151558_() - 20, spawn.m_123343_());
        level.m_46597_(chest, bridge.modernBlock(new HostWorldAccess.Block("Thaumcraft:blockChestHungry", 0)));
        // If the placed block does not produce a LegacyBlockEntity, the cast throws and the run is
        // reported as FAIL.
        LegacyBlockEntity tile = (LegacyBlockEntity) level.m_7702_(chest);
        tile.legacy();
        IItemHandler inventory = tile.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .orElseThrow(IllegalStateException::new);
        // insertItem returns what it could not insert, and the check on that remainder must pass
        // for setup to go on.
        if (!inventory.insertItem(0, new ItemStack(Items.f_42398_, 5), false).m_41619_()) {
            throw new IllegalStateException("Original inventory rejected a native item");
        }
        if (!inventory.insertItem(1, essence(), false).m_41619_()) {
            throw new IllegalStateException("Original inventory rejected an original item");
        }
        // The host chest holds one essence in slot 0, so verify can check the same item kept in a
        // host inventory.
        level.m_46597_(chest.m_122029_(), Blocks.f_50087_.m_49966_());
        ((ChestBlockEntity) level.m_7702_(chest.m_122029_())).m_6836_(0, essence());
    }

    /**
     * Runs in both phases: during write it checks the live fixture, during verify it checks what
     * was loaded from the save.
     */
    private void verify(ServerLevel level) throws Exception {
        if (!(level.m_7702_(chest) instanceof LegacyBlockEntity tile)) {
            throw new IllegalStateException("Original tile missing at " + chest);
        }
        if (tile.logicSuspended()) {
            throw new IllegalStateException("Original tile logic suspended on the dedicated server");
        }
        IItemHandler inventory = tile.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .orElseThrow(IllegalStateException::new);
        ItemStack nativeStack = inventory.getStackInSlot(0);
        // Slot 0 must still hold exactly 5 of the item inserted in setup.
        if (!nativeStack.m_150930_(Items.f_42398_) || nativeStack.m_41613_() != 5) {
            throw new IllegalStateException("Native item in original inventory changed: " + nativeStack);
        }
        expectEssence(inventory.getStackInSlot(1), "original inventory");
        if (!(level.m_7702_(chest.m_122029_()) instanceof ChestBlockEntity host)) {
            throw new IllegalStateException("Host chest missing");
        }
        expectEssence(host.m_8020_(0), "host chest");
        // These proof entries are added only after every check above has passed.
        proof.put("originalTile", tile.legacy().getClass().getName());
        proof.put("originalInventory", true);
        proof.put("originalItemNbtInHostInventory", true);
    }

    private ItemStack essence() {
        // expectEssence later requires metadata 1 and count 2, the two numbers passed here.
        ItemStack value = bridge.stack("Thaumcraft:ItemEssence", 1, 2, ESSENCE_TAG);
        if (value.m_41619_()) {
            throw new IllegalStateException("Thaumcraft:ItemEssence is not registered");
        }
        return value;
    }

    private void expectEssence(ItemStack value, String name) throws Exception {
        LegacyClientData.Stack old = bridge.gameplayStack(value);
        // The stack is converted back through the bridge and must keep its key, metadata 1, count
        // 2 and a tag containing "aer"; a null conversion also fails.
        if (old == null || !old.key().equals("Thaumcraft:ItemEssence") || old.metadata() != 1
                || old.count() != 2 || !old.tag().contains("aer")) {
            throw new IllegalStateException("Original item changed in " + name + ": " + old);
        }
    }

    private BlockPos read(MinecraftServer server) throws Exception {
        Path file = state(server);
        // The verify phase cannot run without a state file from an earlier write phase.
        if (!Files.isRegularFile(file)) {
            throw new IllegalStateException("Run the write phase first; missing " + file);
        }
        State saved = new Gson().fromJson(Files.readString(file), State.class);
        return new BlockPos(saved.x(), saved.y(), saved.z());
    }

    private static Path state(MinecraftServer server) throws Exception {
        // Creates the parent directory on every call, including reads.
        Path file = FMLPaths.GAMEDIR.get().resolve("logs/mfcl/server-smoke-state.json");
        Files.createDirectories(file.getParent());
        return file;
    }

    private void finish(MinecraftServer server, Throwable failure) {
        // Set first so no later tick repeats this work, even if reporting throws.
        done = true;
        try {
            var active = LegacyDiagnostics.subscriptions();
            Map<String, Object> diagnostics = new LinkedHashMap<>();
            diagnostics.put("eventTracking", LegacyDiagnostics.eventTracking());
            diagnostics.put("eventHandlers", active.size());
            diagnostics.put("undeliveredEventHandlers", active.stream().filter(item -> !item.delivered()).count());
            diagnostics.put("missingMappings", LegacyDiagnostics.findings(LegacyDiagnostics.Kind.MISSING_MAPPING).size());
            diagnostics.put("legacyFailures", LegacyDiagnostics.findings(LegacyDiagnostics.Kind.LEGACY_EXCEPTION).size());
            proof.put("diagnostics", diagnostics);
        } catch (RuntimeException unavailable) {
            // A diagnostics failure is stored as text instead of stopping the report.
            proof.put("diagnostics", unavailable.toString());
        }
        try {
            Path report = FMLPaths.GAMEDIR.get()
                    .resolve("logs/mfcl/server-1.7.10-smoke-" + (write ? "write" : "verify") + ".json");
            Files.createDirectories(report.getParent());
            Files.writeString(report, new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception ignored) {
        }
        if (failure == null) {
            LogUtils.getLogger().info("MFCL_SERVER_SMOKE_PASS: {}", proof);
        } else {
            LogUtils.getLogger().error("MFCL_SERVER_SMOKE_FAIL: " + proof, failure);
        }
        server.m_7570_(false);
    }

    /**
     * Chest coordinates kept as JSON between the write and verify phases.
     */
    private record State(int x, int y, int z) {
    }
}
