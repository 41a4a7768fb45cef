/*
 * Runs a biome acceptance check as a state machine advanced once per client tick. It creates a
 * creative world, runs generation checks on the server, then changes one fixed column through a
 * legacy reflective call and waits each time until the client sees the new biome. After three
 * changes it saves, leaves, reopens the same world by name and repeats the checks against what was
 * saved. Server work goes through the shared `pending` future, and a stage advances only when that
 * future is done and the client agrees. Results collect in `proof` and are written as JSON with a
 * PASS or FAIL status.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyBiomes;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyWorlds;
import github.com.gengyoubo.mfcl.compat.thaumcraft.ThaumcraftBiomeSource;
import github.com.gengyoubo.mfcl.content.HostBiomeQueries;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/**
 * One instance per `install` call; the tick thread and server-side lambdas both read and write its
 * fields, one stage at a time.
 */
final class BiomeHostSmokeProbe {
  private final ModernContentBridge content;
  /**
   * Insertion order is kept, so the JSON lists checks in the order they passed; on failure it
   * shows how far the run got.
   */
  private final Map<String, Object> proof = new LinkedHashMap<>();
  /**
   * Holds at most two entries, biome id to block position. It is filled on the first
   * `verifyGeneration` and kept, so after reload the same positions are checked again.
   */
  private final Map<String, BlockPos> natural = new LinkedHashMap<>();
  /**
   * Negative on both axes; -9 >> 2 is -3, so the mutated quart column is (-3, -3) and (-4, -3) is
   * its neighbour in x.
   */
  private final BlockPos changed = new BlockPos(-9, 80, -9);
  /**
   * Fixed when the probe is built, so six minutes covers the whole run, world creation included.
   */
  private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(6L);
  private CompletableFuture<?> pending;
  /**
   * 0 to 8 for the steps below; 99 marks finished and stops all further work.
   */
  private int stage;
  /**
   * Counts qualifying ticks in stage 8 only; reset when stage 8 starts.
   */
  private int frames;
  /**
   * Starts at -1 so stage 0 is logged on the first END tick.
   */
  private int reportedStage = -1;
  /**
   * Set in stage 0 and reused in stage 6 to reopen the same save.
   */
  private String worldName;

  private BiomeHostSmokeProbe(ModernContentBridge content) {
    this.content = content;
  }

  /**
   * The listener is never removed; after `finish` sets stage 99 each call returns at once.
   */
  static void install(ModernContentBridge content) {
    BiomeHostSmokeProbe probe = new BiomeHostSmokeProbe(content);
    MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
  }

  private void tick(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END || this.stage == 99) return;
    Minecraft mc = Minecraft.m_91087_();
    try {
      if (this.reportedStage != this.stage) {
        this.reportedStage = this.stage;
        LogUtils.getLogger().info("MFCL_BIOME_STAGE {}", this.stage);
      }
      // A failed server task is rethrown here right away, because the stage branches below only
      // join once their client condition also holds.
      if (this.pending != null && this.pending.isCompletedExceptionally()) this.pending.join();
      if (System.nanoTime() > this.deadline)
        throw new IllegalStateException("Biome smoke timed out at " + this.stage);
      // Stage 0 waits for the title screen with `m_91265_()` null. The millisecond suffix gives
      // each run a new save name.
      if (this.stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
        GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
        mc.f_91066_.f_92126_ = false;
        mc.f_91066_.m_231984_().m_231514_(2);
        this.worldName = "mfcl-biomes-" + System.currentTimeMillis();
        // Seed 42 and the preset `f_226437_` are fixed; `verifyGeneration` expects that preset's
        // generator to use `ThaumcraftBiomeSource`.
        mc.m_231466_().m_233157_(this.worldName,
            new LevelSettings("MFCL biome acceptance", GameType.CREATIVE, false,
                Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_),
            new WorldOptions(42L, false, false),
            access -> access.m_175515_(Registries.f_256729_)
                .m_246971_(WorldPresets.f_226437_).m_203334_().m_247748_());
        this.stage = 1;
      } else if (this.stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
        // Generation checks and the first change run in one server task, so a generation failure
        // stops the run before any mutation.
        this.pending = server(mc, () -> {
          verifyGeneration(mc.m_91092_().m_129783_());
          change(mc, "thaumcraft:tainted_land");
          return true;
        });
        this.stage = 2;
      } else if (this.stage == 2 && this.pending.isDone()
          && clientIs(mc, "thaumcraft:tainted_land")) {
        // The future is already done, so this join returns at once or rethrows the server failure.
        this.pending.join();
        verifyClient(mc, "thaumcraft:tainted_land");
        this.proof.put("originalMutationAndNativeClientSync", true);
        this.pending = server(mc, () -> {
          // Each change picks a biome different from the last, so a passing client check cannot
          // come from a stale value.
          change(mc, "thaumcraft:eerie");
          return true;
        });
        this.stage = 3;
      } else if (this.stage == 3 && this.pending.isDone() && clientIs(mc, "thaumcraft:eerie")) {
        this.pending.join();
        verifyClient(mc, "thaumcraft:eerie");
        this.pending = server(mc, () -> {
          change(mc, "thaumcraft:magical_forest");
          return true;
        });
        this.stage = 4;
      } else if (this.stage == 4 && this.pending.isDone()
          && clientIs(mc, "thaumcraft:magical_forest")) {
        this.pending.join();
        verifyClient(mc, "thaumcraft:magical_forest");
        this.proof.put("legacyIdentityColorsAndRenderQuery", true);
        this.pending = server(mc, () -> {
          ((PrimaryLevelData) mc.m_91092_().m_129910_()).withConfirmedWarning(true);
          // Runs on the server after the level data's warning flag is set, and must finish before
          // stage 5 leaves the world.
          mc.m_91092_().m_195514_(false, true, true);
          return true;
        });
        this.stage = 5;
      } else if (this.stage == 5 && this.pending.isDone()) {
        this.pending.join();
        mc.f_91073_.m_7462_();
        mc.m_91399_();
        mc.m_91152_(new TitleScreen());
        this.stage = 6;
      } else if (this.stage == 6 && mc.m_91092_() == null) {
        mc.m_231466_().m_233133_(mc.f_91080_, this.worldName);
        this.stage = 7;
      } else if (this.stage == 7 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
        // After reload the changed column must still read magical_forest. `natural` is not
        // refilled, so the positions found before saving are checked against the reloaded chunks
        // and source.
        this.pending = server(mc, () -> {
          ServerLevel level = mc.m_91092_().m_129783_();
          if (!HostBiomeQueries.key(level, this.changed.m_123341_(), this.changed.m_123343_())
              .equals("thaumcraft:magical_forest"))
            throw new IllegalStateException("Changed biome did not persist");
          verifyGeneration(level);
          return true;
        });
        this.stage = 8;
        this.frames = 0;
      } else if (this.stage == 8 && this.pending.isDone() && ++this.frames > 15
          && clientIs(mc, "thaumcraft:magical_forest")) {
        this.pending.join();
        verifyClient(mc, "thaumcraft:magical_forest");
        this.proof.put("paletteAndGeneratorSurvivedReload", true);
        this.proof.put("status", "PASS");
        finish(mc, null);
      }
    } catch (Throwable throwable) {
      // Timeouts, failed joins and check failures all end here with status FAIL.
      finish(mc, throwable);
    }
  }

  /**
   * Runs on the server thread. Each legacy definition's grass (sampled at 0, 0), foliage and water
   * colours must match the registered biome. The count of four is checked after the loop, so a
   * colour mismatch is reported first.
   */
  private void verifyGeneration(ServerLevel level) throws Exception {
    Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
    for (LegacyBiomes.Definition definition : this.content.services().biomes().definitions()) {
      Biome biome = biomes.m_123013_(
          ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(definition.key())));
      if (biome.m_47464_(0.0D, 0.0D) != definition.grass()
          || biome.m_47542_() != definition.foliage()
          || biome.m_47560_() != definition.water())
        throw new IllegalStateException("Original biome colors were lost: " + definition);
    }
    if (this.content.services().biomes().definitions().size() != 4)
      throw new IllegalStateException("Expected four original TC4 biomes");
    this.proof.put("fourOriginalBiomesRegistered", true);
    // Each minecraft-namespace biome is passed to `resolve`; the flag is set only if none of those
    // calls throws.
    for (Map.Entry<ResourceKey<Biome>, Biome> entry : biomes.m_6579_()) {
      if (entry.getKey().m_135782_().m_135827_().equals("minecraft"))
        this.content.services().biomes().resolve(entry.getKey().m_135782_().toString());
    }
    this.proof.put("allNativeBiomeNamesMapped", true);
    ChunkGenerator generator = level.m_7726_().m_8481_();
    BiomeSource source = generator.m_62218_();
    // The level's source must be the wrapper, and it must still list the two native biomes named
    // below.
    if (!(source instanceof ThaumcraftBiomeSource))
      throw new IllegalStateException("Normal preset did not install TC4 biome source: " + source);
    if (source.m_207840_().stream().noneMatch(biome -> biome.m_203565_(Biomes.f_48174_))
        || source.m_207840_().stream().noneMatch(biome -> biome.m_203565_(Biomes.f_151785_)))
      throw new IllegalStateException("Wrapper discarded native biomes");
    // A separate wrapper around a fixed plain source with both weights 0 must report one possible
    // biome and return that same plain holder, compared by reference, at quart (40, 16, -20).
    Climate.Sampler sampler = level.m_7726_().m_214994_().m_224579_();
    Holder.Reference<Biome> plain = biomes.m_246971_(Biomes.f_48202_);
    ThaumcraftBiomeSource disabled = new ThaumcraftBiomeSource(new FixedBiomeSource(plain),
        biomes.m_246971_(ResourceKey.m_135785_(Registries.f_256952_,
            new ResourceLocation("thaumcraft:magical_forest"))),
        biomes.m_246971_(ResourceKey.m_135785_(Registries.f_256952_,
            new ResourceLocation("thaumcraft:tainted_land"))), 0, 0);
    if (disabled.m_207840_().size() != 1 || disabled.m_203407_(40, 16, -20, sampler) != plain)
      throw new IllegalStateException("Zero weights still generated TC4 biomes");
    // The preset `f_226438_` generator's source must not be wrapped.
    BiomeSource flat = level.m_9598_().m_175515_(Registries.f_256729_)
        .m_246971_(WorldPresets.f_226438_).m_203334_()
        .m_226420_().orElseThrow().f_63976_().m_62218_();
    if (flat instanceof ThaumcraftBiomeSource)
      throw new IllegalStateException("Flat preset was changed");
    this.proof.put("zeroWeightsAndFlatPresetPreserved", true);
    if (this.natural.isEmpty()) {
      // A fixed seed makes the search repeatable: up to 30,000 samples over quarts -2048..2047 per
      // axis, stopping once both TC4 biomes are found. `putIfAbsent` keeps the first hit; quart x
      // = -100 becomes block x = -400.
      Random random = new Random(76L);
      for (int attempt = 0; attempt < 30_000 && this.natural.size() < 2; attempt++) {
        int x = random.nextInt(4096) - 2048;
        int z = random.nextInt(4096) - 2048;
        String seeded = source.m_203407_(x, 16, z, sampler).m_203543_().orElseThrow()
            .m_135782_().toString();
        // Noise biome coordinates are quarts, four blocks each
        if (seeded.equals("thaumcraft:magical_forest") || seeded.equals("thaumcraft:tainted_land"))
          this.natural.putIfAbsent(seeded, new BlockPos(x * 4, 64, z * 4));
      }
    }
    if (this.natural.size() != 2)
      throw new IllegalStateException("Both naturally generated biomes were not found: "
          + this.natural);
    // Positions are multiples of 4, so `>> 2` gives back the sampled quart exactly. The loaded
    // chunk's stored biome must match, and sampling the source again must give the same id.
    for (Map.Entry<String, BlockPos> entry : this.natural.entrySet()) {
      BlockPos pos = entry.getValue();
      ChunkAccess chunk = level.m_46865_(pos);
      if (!chunk.m_203495_(pos.m_123341_() >> 2, 16, pos.m_123343_() >> 2).m_203565_(
          ResourceKey.m_135785_(Registries.f_256952_,
              new ResourceLocation(entry.getKey()))))
        throw new IllegalStateException("Generated palette/source mismatch at " + pos);
      if (!source.m_203407_(pos.m_123341_() >> 2, 16, pos.m_123343_() >> 2, sampler).m_203543_()
          .orElseThrow().m_135782_().toString().equals(entry.getKey()))
        throw new IllegalStateException("Seeded biome source changed after serialization");
    }
    // Records each position in the form `m_123344_` returns, keyed by biome id.
    this.proof.put("naturalBiomeChunks", this.natural.entrySet().stream().collect(Collectors
        .toMap(Map.Entry::getKey, entry -> entry.getValue().m_123344_())));
    this.proof.put("nativeBiomesAndCavesPreserved", true);
  }

  /**
   * Runs on the server and uses the level's first player, moving it to the changed column at y 80
   * or three above the surface height at (-9, -9), whichever is higher.
   */
  private void change(Minecraft mc, String key) throws Exception {
    ServerLevel level = mc.m_91092_().m_129783_();
    ServerPlayer player = level.m_6907_().get(0);
    player.m_8999_(level, -8.5D,
        Math.max(80, level.m_6924_(Heightmap.Types.WORLD_SURFACE, -9, -9) + 3), -8.5D, 0.0F,
        0.0F);
    // Read before the change, so the neighbouring quart column can be compared afterwards.
    String untouched = level.m_203495_(-4, 16, -3).m_203543_().orElseThrow()
        .m_135782_().toString();
    LegacyServices services = this.content.services();
    // Inside the legacy context, `Utils.setBiomeAt` is called by reflection with the bound world
    // and the resolved biome. Reading back through `LegacyWorlds.biome` must return that same
    // object.
    services.items().inLegacy(() -> {
      ClassLoader loader = services.loader();
      Object world = services.worlds().bound(level);
      loader.loadClass("thaumcraft.common.lib.utils.Utils")
          .getMethod("setBiomeAt", loader.loadClass("net.minecraft.world.World"), int.class, int.class,
              loader.loadClass("net.minecraft.world.biome.BiomeGenBase"))
          .invoke(null, world, this.changed.m_123341_(), this.changed.m_123343_(),
              services.biomes().resolve(key));
      if (LegacyWorlds.biome(world, this.changed.m_123341_(), this.changed.m_123343_())
          != services.biomes().resolve(key))
        throw new IllegalStateException("Legacy biome read lost original identity");
      return null;
    });
    // The host world is checked too, not only the legacy read-back.
    if (!HostBiomeQueries.key(level, this.changed.m_123341_(), this.changed.m_123343_()).equals(key))
      throw new IllegalStateException("Original mutation did not update the actual server palette");
    if (!level.m_203495_(-4, 16, -3).m_203543_().orElseThrow().m_135782_().toString()
        .equals(untouched))
      throw new IllegalStateException("Column mutation changed a neighboring quart column");
    this.proof.put("negativeCoordinatesAndAdjacentColumnPreserved", true);
  }

  /**
   * Returns false while there is no client level or `m_46805_` fails for the column, so no biome
   * is read before that.
   */
  private boolean clientIs(Minecraft mc, String key) {
    return mc.f_91073_ != null && mc.f_91073_.m_46805_(this.changed)
        && mc.f_91073_.m_203495_(this.changed.m_123341_() >> 2, 16, this.changed.m_123343_() >> 2)
            .m_203543_().orElseThrow().m_135782_().toString().equals(key);
  }

  /**
   * The legacy view of the client world must return the same resolved biome object. A write there
   * must throw `UnsupportedOperationException`; the `IllegalStateException` raised when it does
   * not is not caught by that clause. Last, the render view must report the same id.
   */
  private void verifyClient(Minecraft mc, String key) throws Exception {
    LegacyServices services = this.content.services();
    services.items().inLegacy(() -> {
      if (LegacyWorlds.biome(ClientWorldBridge.world(services), this.changed.m_123341_(),
          this.changed.m_123343_()) != services.biomes().resolve(key))
        throw new IllegalStateException("Client query returned a fallback biome");
      try {
        LegacyWorlds.setBiome(ClientWorldBridge.world(services), this.changed.m_123341_(),
            this.changed.m_123343_(), services.biomes().resolve("thaumcraft:eldritch"));
        throw new IllegalStateException("Client changed authoritative biome");
      } catch (UnsupportedOperationException expected) {
        return null;
      }
    });
    if (!this.content.renderView(mc.f_91073_, this.changed).biome(0, 0).equals(key))
      throw new IllegalStateException("Render view did not query the actual biome");
  }

  /**
   * Checked exceptions are wrapped because the supplier cannot throw them. The returned future
   * then completes exceptionally, which `tick` detects and rethrows through `join`.
   */
  private <T> CompletableFuture<T> server(Minecraft mc, Callable<T> action) {
    return mc.m_91092_().m_18691_(() -> {
      try {
        return action.call();
      } catch (Exception exception) {
        throw new IllegalStateException(exception);
      }
    });
  }

  private void finish(Minecraft mc, Throwable throwable) {
    // Set first, so later ticks stop even if writing the report fails.
    this.stage = 99;
    if (throwable != null) {
      this.proof.put("status", "FAIL");
      this.proof.put("failure", throwable.toString());
      LogUtils.getLogger().error("MFCL_BIOME_SMOKE_FAIL", throwable);
    }
    try {
      // The report is written on PASS and on FAIL, under the directory from `f_91069_`.
      Path path = mc.f_91069_.toPath().resolve("logs/mfcl/biome-smoke.json");
      Files.createDirectories(path.getParent());
      Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(this.proof));
    } catch (Exception error) {
      // When reached from `tick`'s catch block, this exception is not caught again.
      throw new IllegalStateException(error);
    }
    LogUtils.getLogger().info("MFCL_BIOME_SMOKE_RESULT: {}", this.proof);
    // Leaves any open level before the final `m_91395_` call.
    if (mc.f_91073_ != null) {
      mc.f_91073_.m_7462_();
      mc.m_91399_();
    }
    mc.m_91395_();
  }
}
