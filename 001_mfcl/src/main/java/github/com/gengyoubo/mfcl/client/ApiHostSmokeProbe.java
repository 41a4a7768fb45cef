/*
 * Runs an acceptance check of the legacy API as a state machine driven by client ticks, and each
 * END-phase tick advances stage only when that stage's guard holds. Stage 0 checks the ready
 * callback and the loaded mods, then starts a creative world. Stage 1 round-trips item stacks and
 * the client world through the mappings and queues server-side checks on the server executor.
 * Stage 2 joins that future and expects the server world to be refused on the render thread; stage
 * 3 expects the stale client world reference to be refused. Each passed check adds a key to proof,
 * which finish writes out as JSON with a PASS or FAIL status.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyAccessException;
import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.MfclApi;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

final class ApiHostSmokeProbe {
    /**
     * Insertion-ordered, so the JSON file and the log line list the checks in the order they
     * passed.
     */
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Fixed when install constructs the probe, so the four minutes also cover the wait for the
     * title screen.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(4);
    /**
     * Steps run from 0 to 3, and 99 means finished; once finish sets 99, tick ignores every later
     * event.
     */
    private int stage;
    /**
     * Stage 0 requires exactly 1, so a callback that never fires or fires twice fails the run.
     */
    private int readyCalls;
    /**
     * Kept from stage 1 so that stage 3 can retry the same reference after the world is gone.
     */
    private LegacyObject clientWorld;
    /**
     * Stage 2 waits for isDone before calling join, so the tick thread never blocks on the server.
     */
    private CompletableFuture<LegacyObject> pending;

    /**
     * One probe is shared by the ready callback and the tick listener, so stage 0 reads the same
     * counter that the callback increments.
     */
    static void install() {
        ApiHostSmokeProbe probe = new ApiHostSmokeProbe();
        MfclApi.whenReady(runtime -> probe.readyCalls++);
        MinecraftForge.EVENT_BUS.addListener(probe::tick);
    }

    private void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || stage == 99) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        try {
            // The deadline is checked before any guard, so a stage whose condition never becomes
            // true ends in FAIL naming that stage instead of waiting forever.
            if (System.nanoTime() > deadline) {
                throw new IllegalStateException("API acceptance timed out at " + stage);
            }
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                // The count is checked only once the title screen is reached, not inside install.
                if (readyCalls != 1) {
                    throw new IllegalStateException("API ready callback did not fire exactly once");
                }
                LegacyRuntime api = MfclApi.runtime().orElseThrow();
                if (!api.loadedMods().contains("Thaumcraft")) {
                    throw new IllegalStateException("Actual loaded mod ids missing");
                }
                proof.put("readyCallbackAndPublicServiceLoader", true);
                // The save name includes the current milliseconds, so each run gets a fresh name;
                // the settings are creative and peaceful with new GameRules and seed 42.
                mc.m_231466_().m_233157_(
                    "mfcl-api-smoke-" + System.currentTimeMillis(),
                    new LevelSettings("MFCL API", GameType.CREATIVE, false,
                        Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_),
                    new WorldOptions(42L, false, false),
                    access -> access.m_175515_(Registries.f_256729_)
                        .m_246971_(WorldPresets.f_226438_).m_203334_()
                        .m_247748_());
                stage = 1;
            } else if (stage == 1 && mc.f_91073_ != null && mc.f_91074_ != null && mc.f_91080_ == null) {
                LegacyRuntime api = MfclApi.runtime().orElseThrow();
                ItemStack input = new ItemStack(Items.f_42647_, 3);
                // A stack of 3 must map to a legacy stack whose snapshot has count 3 and key
                // "minecraft:planks".
                LegacyObject old = api.mappings()
                    .toLegacy("mfcl:item_stack", input).orElseThrow();
                LegacyStack snapshot = api.snapshot(old);
                if (snapshot.count() != 3 || !snapshot.key().equals("minecraft:planks")) {
                    throw new IllegalStateException("Vanilla stack mapping differs");
                }
                ItemStack output = api.mappings()
                    .toHost("mfcl:item_stack", old, ItemStack.class).orElseThrow();
                // Changing the host copy must leave both the input and the legacy stack untouched.
                output.m_41764_(1);
                if (input.m_41613_() != 3 || api.snapshot(old).count() != 3) {
                    throw new IllegalStateException("Stack ownership leaked");
                }
                // The NBT string carries two aspect entries; converting to host and back must give
                // an equal snapshot, so the host stack must keep the legacy NBT intact.
                LegacyStack nbt = new LegacyStack("Thaumcraft:ItemEssence", 1, 2,
                    "{Aspects:[{key:aer,amount:3},{key:terra,amount:2}]}");
                LegacyObject tagged = api.stack(nbt);
                ItemStack nativeTagged = api.mappings()
                    .toHost("mfcl:item_stack", tagged, ItemStack.class).orElseThrow();
                LegacyObject recovered = api.mappings()
                    .toLegacy("mfcl:item_stack", nativeTagged).orElseThrow();
                if (!api.snapshot(tagged).equals(api.snapshot(recovered))) {
                    throw new IllegalStateException("Native envelope lost old NBT");
                }
                // Tags a host stack with a "host_only" string; toLegacy must throw
                // LegacyAccessException, and returning anything at all counts as failure.
                ItemStack unsupported = new ItemStack(Items.f_42415_);
                unsupported.m_41784_().m_128359_("host_only", "reject");
                try {
                    api.mappings().toLegacy("mfcl:item_stack", unsupported);
                    throw new IllegalStateException("Lossy NBT mapping accepted");
                } catch (LegacyAccessException expected) {
                    // Host-only NBT must be rejected rather than silently dropped.
                }
                proof.put("nativeItemCopiesMetadataAndOriginalNbt", true);
                // The dayTime read through the World accessor must equal m_46468_, and toHost must
                // give back the identical object, because the comparison is by reference.
                clientWorld = api.mappings()
                    .toLegacy("mfcl:world", mc.f_91073_).orElseThrow();
                if (api.accessor(World.class, clientWorld).dayTime() != mc.f_91073_.m_46468_()) {
                    throw new IllegalStateException("Client world mapping differs");
                }
                if (api.mappings()
                        .toHost("mfcl:world", clientWorld, Level.class).orElseThrow() != mc.f_91073_) {
                    throw new IllegalStateException("Client world identity differs");
                }
                // Inside the lambda, the command "mfclapi" must return 1, and the server level
                // must map with a matching dayTime. An exception here completes the future
                // exceptionally, so join in stage 2 rethrows it and the catch-all records FAIL.
                pending = mc.m_91092_().m_18691_(() -> {
                    ServerLevel level = mc.m_91092_().m_129783_();
                    if (mc.m_91092_().m_129892_()
                            .m_230957_(
                                mc.m_91092_().m_129893_(),
                                "mfclapi") != 1) {
                        throw new IllegalStateException("API operator diagnostic command failed");
                    }
                    LegacyObject serverWorld = api.mappings()
                        .toLegacy("mfcl:world", level).orElseThrow();
                    if (api.accessor(World.class, serverWorld).dayTime() != level.m_46468_()) {
                        throw new IllegalStateException("Server world mapping differs");
                    }
                    return serverWorld;
                });
                stage = 2;
            } else if (stage == 2 && pending.isDone()) {
                // Reached only once isDone is true, so join returns at once or throws
                // CompletionException.
                LegacyObject world = pending.join();
                LegacyRuntime api = MfclApi.runtime().orElseThrow();
                // A server world must not be accessible from the render thread.
                try {
                    api.accessor(World.class, world);
                    throw new IllegalStateException("Server world accepted on render thread");
                } catch (LegacyAccessException expected) {
                    // Both keys are recorded only when the accessor throws; the command key lands
                    // here because the command's success is only known once the future has
                    // completed normally.
                    proof.put("clientServerWorldIdentityAndThreadGuards", true);
                    proof.put("operatorDiagnosticCommand", true);
                }
                // Stage 3 then waits for f_91073_ to become null before it tests the old
                // reference.
                mc.f_91073_.m_7462_();
                mc.m_91399_();
                stage = 3;
            } else if (stage == 3 && mc.f_91073_ == null) {
                LegacyRuntime api = MfclApi.runtime().orElseThrow();
                try {
                    api.accessor(World.class, clientWorld);
                    throw new IllegalStateException("Unloaded world reference accepted");
                } catch (LegacyAccessException expected) {
                    proof.put("unloadedWorldReferenceRejected", true);
                    // Recorded as a count of diagnostics, not a boolean; the null failure marks
                    // the run PASS.
                    proof.put("diagnosticsRecorded", api.diagnostics().size());
                    finish(mc, null);
                }
            }
        } catch (Throwable failure) {
            // Catching Throwable sends check failures, orElseThrow misses and errors alike through
            // finish, which records them as FAIL.
            finish(mc, failure);
        }
    }

    private void finish(Minecraft mc, Throwable failure) {
        // Set before the file is written, so later ticks ignore the probe even if writing throws.
        stage = 99;
        proof.put("status", failure == null ? "PASS" : "FAIL");
        if (failure != null) {
            proof.put("failure", failure.toString());
            LogUtils.getLogger().error("MFCL_API_SMOKE_FAIL", failure);
        }
        try {
            // Creating the parent directories first lets the very first run write the file.
            Path file = mc.f_91069_.toPath().resolve("logs/mfcl/api-smoke.json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            // When finish was called from stage 3, this exception reaches the catch-all in tick,
            // which calls finish again with it as the failure; when called from that catch, it
            // propagates out of tick.
            throw new IllegalStateException(error);
        }
        LogUtils.getLogger().info("MFCL_API_SMOKE_RESULT: {}", proof);
        // A world is still loaded only when the run failed before stage 3, and it is shut the same
        // way stage 2 does before m_91395_ is called.
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7462_();
            mc.m_91399_();
        }
        mc.m_91395_();
    }

    /**
     * Binds to the legacy type by name, with dayTime mapped through the given method name and the
     * descriptor "()J", which returns a long; api.accessor attaches it to a mapped world.
     */
    @LegacyType("net.minecraft.world.World")
    public interface World {
        @LegacyMethod(name = "func_72820_D", descriptor = "()J")
        long dayTime();
    }
}
