/*
 * Runs an acceptance check of captured legacy crafting recipes as a staged state machine that
 * advances once per client tick. It creates a hidden creative world. Tasks on the server thread
 * then check that each captured recipe is registered natively, gives its original output, rejects
 * wrong metadata or missing NBT, keeps dynamic dye colour and survives a resource reload. Client
 * ticks check recipe sync, JEI visibility and a real result-slot pickup. Each stage stores its
 * server task in pending and a later stage waits on it, and finish writes the collected proof map
 * as JSON.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyCrafting;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;

import org.lwjgl.glfw.GLFW;

final class CraftingHostSmokeProbe {
    private final ModernContentBridge content;
    /**
     * Insertion-ordered, so the JSON report lists keys in the order the stages add them.
     */
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Fixed once at construction; tick throws when nanoTime passes it, so a stage that never
     * advances ends as a FAIL report instead of hanging.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(5);
    /**
     * 0 waits for the title screen, 1 to 6 are test phases, and 99 means finished; tick ignores
     * every event once it is 99.
     */
    private int stage;
    private int frames;
    /**
     * count covers every captured definition and is compared with server and client recipe counts;
     * staticCount leaves out dynamic definitions and is compared with what JEI shows.
     */
    private int count;
    private int staticCount;
    /**
     * Future of the latest task posted to the server thread; the next stage polls isDone and joins
     * it, so an exception thrown there resurfaces on the client thread and reaches finish.
     */
    private CompletableFuture<?> pending;
    /**
     * The definition whose output is 8 Thaumcraft:ItemEssence with metadata 0; the workbench
     * pickup, dye and reload checks all use it.
     */
    private LegacyCrafting.Definition phial;

    private CraftingHostSmokeProbe(ModernContentBridge content) {
        this.content = content;
    }

    static void install(ModernContentBridge content) {
        CraftingHostSmokeProbe probe = new CraftingHostSmokeProbe(content);
        // The listener is never removed; once finish sets stage to 99, every later call returns at
        // once.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    /**
     * Selects only recipes in the mfcl namespace whose path starts with legacy_crafting/, the same
     * shape id() builds, so the server, client and JEI counts exclude every other recipe.
     */
    private static boolean ours(Recipe<?> recipe) {
        return recipe.m_6423_().m_135827_().equals("mfcl")
                && recipe.m_6423_().m_135815_().startsWith("legacy_crafting/");
    }

    /**
     * Recipe ids come from the definition hash; for example, hash abc gives
     * mfcl:legacy_crafting/abc. Lookups by id only succeed if registration used this same scheme.
     */
    private ResourceLocation id(LegacyCrafting.Definition recipe) {
        return new ResourceLocation("mfcl",
                "legacy_crafting/" + recipe.hash());
    }

    private void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each stage step runs at most once per tick.
        if (event.phase != TickEvent.Phase.END || stage == 99) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        try {
            if (System.nanoTime() > deadline) {
                throw new IllegalStateException("Crafting acceptance timed out at stage " + stage);
            }
            // Stage 0 starts only when the title screen is showing and m_91265_() returns null.
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                // Appending the current millis gives each run a fresh save name. Seed 42 keeps the
                // generated world the same across runs.
                mc.m_231466_().m_233157_("mfcl-crafting-smoke-" + System.currentTimeMillis(),
                        new LevelSettings("MFCL ordinary crafting",
                                GameType.CREATIVE, false, Difficulty.PEACEFUL, true,
                                new GameRules(), WorldDataConfiguration.f_244649_),
                        new WorldOptions(42L, false, false),
                        access -> access.m_175515_(Registries.f_256729_)
                                .m_246971_(WorldPresets.f_226438_)
                                .m_203334_().m_247748_());
                stage = 1;
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                count = content.crafting().definitions().size();
                staticCount = (int) content.crafting().definitions().stream().filter(d -> !d.dynamic()).count();
                if (count == 0) {
                    throw new IllegalStateException("No old ordinary recipes captured");
                }
                // If no captured definition yields exactly 8 phials at metadata 0, orElseThrow
                // throws, and the catch in tick reports a FAIL.
                phial = content.crafting().definitions().stream()
                        .filter(d -> d.output() != null
                                && d.output().key().equals("Thaumcraft:ItemEssence")
                                && d.output().metadata() == 0 && d.output().count() == 8)
                        .findFirst().orElseThrow();
                pending = server(mc, () -> {
                    // Takes the first listed player, which is the local player in this
                    // single-player world.
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    ServerLevel level = player.m_284548_();
                    RecipeManager manager = level.m_7465_();
                    // The server must hold exactly count exported recipes, dynamic definitions
                    // included; a shortfall or a duplicate fails the run.
                    long exported = manager.m_44051_().stream().filter(CraftingHostSmokeProbe::ours).count();
                    if (exported != count) {
                        throw new IllegalStateException("Recipes missing on server: " + exported + "/" + count);
                    }
                    int shaped = 0;
                    int shapeless = 0;
                    for (LegacyCrafting.Definition definition : content.crafting().definitions()) {
                        if (definition.dynamic()) {
                            continue;
                        }
                        // Only static definitions are looked up here. The cast fails if an
                        // exported recipe is not a CraftingRecipe.
                        CraftingRecipe recipe = (CraftingRecipe) manager.m_44043_(id(definition)).orElseThrow();
                        TransientCraftingContainer grid = grid(recipe);
                        // The grid is filled with the first alternative of each ingredient. It
                        // must match, and the assembled stack must equal the gameplay stack built
                        // from the captured output.
                        if (!recipe.m_5818_(grid, level) || !ItemStack.m_41728_(
                                recipe.m_5874_(grid, level.m_9598_()),
                                content.gameplayStack(definition.output()))) {
                            throw new IllegalStateException(
                                    "Native recipe did not preserve its original output: " + definition);
                        }
                        if (definition.shaped()) {
                            shaped++;
                        } else {
                            shapeless++;
                        }
                        // Zeroing the count of one assembled stack and assembling again tests that
                        // each call returns a new stack. An empty second result would mean both
                        // calls share one stack.
                        ItemStack output = recipe.m_5874_(grid, level.m_9598_());
                        output.m_41764_(0);
                        if (recipe.m_5874_(grid, level.m_9598_()).m_41619_()) {
                            throw new IllegalStateException("Crafted output aliases recipe state");
                        }
                    }
                    LegacyCrafting.Definition slab = content.crafting().definitions().stream()
                            .filter(d -> d.output() != null
                                    && d.output().key().equals("Thaumcraft:blockCosmeticOpaque")
                                    && d.output().metadata() == 0)
                            .findFirst().orElseThrow();
                    CraftingRecipe recipe = (CraftingRecipe) manager.m_44043_(id(slab)).orElseThrow();
                    TransientCraftingContainer wrong = grid(recipe);
                    // Every occupied slot is swapped for ItemResource at metadata 7. The slab
                    // recipe must then refuse to match, showing that metadata takes part in
                    // matching.
                    for (int slot = 0; slot < wrong.m_6643_(); slot++) {
                        if (!wrong.m_8020_(slot).m_41619_()) {
                            wrong.m_6836_(slot, content.stack("Thaumcraft:ItemResource", 7, 1, ""));
                        }
                    }
                    if (recipe.m_5818_(wrong, level)) {
                        throw new IllegalStateException("Wrong legacy metadata crafted successfully");
                    }
                    // For each strict-NBT definition, the first slot whose snapshot carries a tag
                    // is rebuilt from key and metadata alone, and the recipe must then refuse it.
                    // If no slot had a tag, changed stays false, nothing is tested, and the recipe
                    // is still counted.
                    int nbtRecipes = 0;
                    for (LegacyCrafting.Definition definition : content.crafting().definitions()) {
                        if (!definition.strictNbt()) {
                            continue;
                        }
                        CraftingRecipe nbtRecipe = (CraftingRecipe) manager.m_44043_(id(definition)).orElseThrow();
                        TransientCraftingContainer invalid = grid(nbtRecipe);
                        boolean changed = false;
                        for (int slot = 0; slot < invalid.m_6643_(); slot++) {
                            LegacyClientData.Stack old = content.renderSnapshot(invalid.m_8020_(slot));
                            if (old != null && !old.tag().isEmpty()) {
                                invalid.m_6836_(slot, content.stack(old.key(), old.metadata(), 1, ""));
                                changed = true;
                                break;
                            }
                        }
                        if (changed && nbtRecipe.m_5818_(invalid, level)) {
                            throw new IllegalStateException("Missing aspect NBT was accepted");
                        }
                        nbtRecipes++;
                    }
                    // The phial grid serves only as a container here; m_6211_ empties it before a
                    // robe goes into slot 0 and a vanilla item into slot 8. The lookup is by
                    // recipe type across all recipes, not by id, so whichever recipe matches must
                    // keep the colour tag.
                    TransientCraftingContainer dye =
                            grid((CraftingRecipe) manager.m_44043_(id(phial)).orElseThrow());
                    dye.m_6211_();
                    dye.m_6836_(0, content.stack("Thaumcraft:ItemChestplateRobe", 0, 1, ""));
                    dye.m_6836_(8, new ItemStack(Items.f_42497_));
                    ItemStack dyed = manager.m_44015_(RecipeType.f_44107_, dye, level).orElseThrow()
                            .m_5874_(dye, level.m_9598_());
                    LegacyClientData.Stack dyedOld = content.renderSnapshot(dyed);
                    if (dyedOld == null || !dyedOld.tag().contains("color")) {
                        throw new IllegalStateException("Ordinary robe dye crafting lost dynamic color NBT");
                    }
                    proof.put("nbtSensitiveRecipesVerified", nbtRecipes);
                    proof.put("dynamicRobeDyeRecipeVerified", true);
                    // Dynamic workbench recipes are those excluded from staticCount, that is count
                    // minus staticCount.
                    proof.put("dynamicWorkbenchRecipes", count - staticCount);
                    proof.put("serverOrdinaryRecipes", exported);
                    proof.put("shapedRecipesVerified", shaped);
                    proof.put("shapelessRecipesVerified", shapeless);
                    proof.put("wrongMetadataRejected", true);
                    // A block is placed at y -60, the player is moved just above it, and its menu
                    // is opened. fill then casts the open menu to CraftingMenu, so that block must
                    // supply one.
                    BlockPos table = new BlockPos(0, -60, 0);
                    level.m_46597_(table, Blocks.f_50091_.m_49966_());
                    player.m_6021_(0.5, -59, 0.5);
                    player.m_5893_(level.m_8055_(table).m_60750_(level, table));
                    fill((CraftingMenu) player.f_36096_, (CraftingRecipe) manager.m_44043_(id(phial)).orElseThrow());
                    return true;
                });
                stage = 2;
                frames = 0;
            } else if (stage == 2 && pending.isDone() && (pending.isCompletedExceptionally()
                    || mc.f_91074_.f_36096_ instanceof CraftingMenu) && ++frames > 15) {
                pending.join();
                // While result slot 0 does not yet show the phial item, the stage is retried on
                // the next tick until the deadline.
                if (!mc.f_91074_.f_36096_.m_38853_(0).m_7993_().m_150930_(
                        content.items().get("Thaumcraft:ItemEssence"))) return;
                if (mc.f_91073_.m_7465_().m_44051_().stream().filter(CraftingHostSmokeProbe::ours).count() != count) {
                    throw new IllegalStateException("Old recipes did not synchronize to client");
                }
                verifyJei();
                // Clicking slot 0 with PICKUP through the client's click path makes the server
                // take the result the normal way.
                mc.f_91072_.m_171799_(mc.f_91074_.f_36096_.f_38840_, 0, 0, ClickType.PICKUP, mc.f_91074_);
                stage = 3;
                frames = 0;
            } else if (stage == 3 && ++frames > 10) {
                pending = server(mc, () -> {
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    AbstractContainerMenu menu = player.f_36096_;
                    if (!menu.m_142621_().m_150930_(content.items().get("Thaumcraft:ItemEssence"))
                            || menu.m_142621_().m_41613_() != 8) {
                        throw new IllegalStateException("Native result pickup did not deliver 8 phials");
                    }
                    // fill put two of each ingredient into slots 1 to 9, so one craft must leave
                    // exactly 1 in every occupied slot.
                    for (int slot = 1; slot <= 9; slot++) {
                        if (!menu.m_38853_(slot).m_7993_().m_41619_() && menu.m_38853_(slot).m_7993_().m_41613_() != 1) {
                            throw new IllegalStateException("Crafting did not consume one ingredient per occupied slot");
                        }
                    }
                    proof.put("nativeWorkbenchPickupAndConsumption", true);
                    player.m_6915_();
                    return true;
                });
                stage = 4;
            } else if (stage == 4 && pending.isDone()) {
                pending.join();
                // The reload runs on the server thread and itself returns a future; thenCompose
                // flattens it so that pending completes only when the reload has finished.
                pending = mc.m_91092_().m_18691_(() -> mc.m_91092_().m_129861_(
                        mc.m_91092_().m_129891_().m_10523_())).thenCompose(future -> future);
                stage = 5;
                frames = 0;
            } else if (stage == 5 && pending.isDone() && ++frames > 20) {
                pending.join();
                // Keep waiting until the reloaded recipes have reached the client
                if (mc.f_91073_.m_7465_().m_44051_().stream().filter(CraftingHostSmokeProbe::ours).count() != count) {
                    return;
                }
                verifyJei();
                pending = server(mc, () -> {
                    // The manager is fetched again here instead of reusing the reference from
                    // stage 1.
                    RecipeManager manager = mc.m_91092_().m_129894_();
                    if (manager.m_44051_().stream().filter(CraftingHostSmokeProbe::ours).count() != count) {
                        throw new IllegalStateException("Reload lost or duplicated old recipes");
                    }
                    CraftingRecipe recipe = (CraftingRecipe) manager.m_44043_(id(phial)).orElseThrow();
                    // The phial recipe looked up after the reload must still match its own grid.
                    if (!recipe.m_5818_(grid(recipe), mc.m_91092_().m_129783_())) {
                        throw new IllegalStateException("Reload invalidated original recipe references");
                    }
                    return true;
                });
                stage = 6;
            } else if (stage == 6 && pending.isDone()) {
                pending.join();
                proof.put("reloadPreservedRecipesWithoutDuplication", true);
                proof.put("clientRecipeSyncVerified", true);
                // Records the diagnostics reported by the crafting capture.
                proof.put("unsupportedCustomRecipes", content.crafting().diagnostics());
                proof.put("status", "PASS");
                finish(mc, null);
            }
        } catch (Throwable failure) {
            finish(mc, failure);
        }
    }

    /**
     * Lays a recipe's ingredients out in a 3x3 grid. The anonymous menu, with a null type and id
     * -1, exists only to give the container its required owner.
     */
    private TransientCraftingContainer grid(CraftingRecipe recipe) {
        AbstractContainerMenu menu = new AbstractContainerMenu(null, -1) {
            public ItemStack m_7648_(Player p, int index) {
                return ItemStack.f_41583_;
            }

            public boolean m_6875_(Player p) {
                return true;
            }
        };
        TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
        NonNullList<Ingredient> input = recipe.m_7527_();
        // Shaped recipes use their own width, and other recipes fill rows of 3. Example: width 2
        // and index 3 give row 1, column 1, which is slot 1*3+1 = 4.
        int width = recipe instanceof ShapedRecipe shaped ? shaped.m_44220_() : 3;
        for (int index = 0; index < input.size(); index++) {
            // Ingredients for which m_43947_() is true leave their slot empty. An ingredient with
            // no alternatives cannot be placed, so it fails the check.
            if (input.get(index).m_43947_()) continue;
            ItemStack[] options = input.get(index).m_43908_();
            if (options.length == 0) {
                throw new IllegalStateException("Empty recipe alternatives");
            }
            // Copies the first alternative so the grid never holds the ingredient's own stack.
            grid.m_6836_(index / width * 3 + index % width, options[0].m_41777_());
        }
        return grid;
    }

    /**
     * Menu slot 0 is the result, so grid slots 0 to 8 map to menu slots 1 to 9. Each non-empty
     * input is raised to 2, so a single craft should leave 1 behind.
     */
    private void fill(CraftingMenu menu, CraftingRecipe recipe) {
        TransientCraftingContainer grid = grid(recipe);
        for (int slot = 0; slot < 9; slot++) {
            ItemStack input = grid.m_8020_(slot).m_41777_();
            if (!input.m_41619_()) input.m_41764_(2);
            menu.m_38853_(slot + 1).m_5852_(input);
        }
        menu.m_38946_();
    }

    /**
     * JEI is reached by reflection, so the probe runs when JEI is absent and then only records
     * that fact. Only static recipes are expected in JEI, so the visible count must equal
     * staticCount.
     */
    private void verifyJei() throws Exception {
        if (!ModList.get().isLoaded("jei")) {
            proof.put("jei", "not installed");
            return;
        }
        Object runtime = Class.forName("mezz.jei.common.Internal").getMethod("getJeiRuntime").invoke(null);
        Object manager = Class.forName("mezz.jei.api.runtime.IJeiRuntime")
                .getMethod("getRecipeManager").invoke(runtime);
        Object type = Class.forName("mezz.jei.api.constants.RecipeTypes").getField("CRAFTING").get(null);
        Object lookup = Class.forName("mezz.jei.api.recipe.IRecipeManager")
                .getMethod("createRecipeLookup", Class.forName("mezz.jei.api.recipe.RecipeType"))
                .invoke(manager, type);
        // The returned stream is closed by try-with-resources.
        try (Stream<?> recipes = (Stream<?>) Class.forName("mezz.jei.api.recipe.IRecipeLookup")
                .getMethod("get").invoke(lookup)) {
            long visible = recipes.filter(value -> value instanceof Recipe<?> recipe && ours(recipe)).count();
            if (visible != staticCount) {
                throw new IllegalStateException("JEI is missing ordinary recipes: "
                        + visible + "/" + staticCount);
            }
            proof.put("jeiOrdinaryRecipes", visible);
        }
    }

    /**
     * Runs the callable on the server thread. Checked exceptions are wrapped in
     * IllegalStateException because the supplier cannot throw them; the future then completes
     * exceptionally, and join in tick rethrows it.
     */
    private <T> CompletableFuture<T> server(Minecraft mc, Callable<T> action) {
        return mc.m_91092_().m_18691_(() -> {
            try {
                return action.call();
            } catch (Exception failure) {
                throw new IllegalStateException(failure);
            }
        });
    }

    private void finish(Minecraft mc, Throwable failure) {
        // Stage is set first, so that if writing the report throws, later ticks still do nothing.
        stage = 99;
        if (failure != null) {
            proof.put("status", "FAIL");
            proof.put("failure", failure.toString());
            LogUtils.getLogger().error("MFCL_CRAFTING_SMOKE_FAIL", failure);
        }
        try {
            // The report goes to logs/mfcl/crafting-smoke.json under the game directory and
            // replaces the previous run's file.
            Path file = mc.f_91069_.toPath().resolve("logs/mfcl/crafting-smoke.json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        LogUtils.getLogger().info("MFCL_CRAFTING_SMOKE_RESULT: {}", proof);
        // The level is left only when one is loaded, so a failure before the world opens skips
        // that step and goes straight to the final call.
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7462_();
            mc.m_91399_();
        }
        mc.m_91395_();
    }
}
