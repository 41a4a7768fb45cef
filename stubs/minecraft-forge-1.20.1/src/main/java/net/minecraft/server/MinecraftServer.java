// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer: levels by dimension, players, commands, packs, ticks and saving.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public class MinecraftServer {
    /** Host entry point: where the server keeps its world, as the game's level storage does. */
    public static Path worldDirectory() { return FMLPaths.GAMEDIR.get() == null ? null : FMLPaths.GAMEDIR.get().resolve("world"); }

    private final Thread thread = Thread.currentThread();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList players = new PlayerList();
    private final PackRepository packs = new PackRepository();
    private final Commands commands = new Commands();
    private final RecipeManager recipes = new RecipeManager();
    private final WorldData worldData = new PrimaryLevelData();

    /** Host entry point: adds (or replaces) the level of its dimension; ServerLevel's constructor calls it. */
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /** isSameThread: called on the thread that made the server. */
    public boolean m_18695_() { return Thread.currentThread() == thread; }

    /** submit: runs the task now (no server thread here); its failure completes the future exceptionally. */
    public <V> CompletableFuture<V> m_18691_(Supplier<V> task) { return CompletableFuture.supplyAsync(task, Runnable::run); }

    public CompletableFuture<Void> m_18691_(Runnable task) { return CompletableFuture.runAsync(task, Runnable::run); }

    public PlayerList m_6846_() { return players; }

    public Commands m_129892_() { return commands; }

    /** createCommandSourceStack: the console, all permissions, output discarded. */
    public CommandSourceStack m_129893_() { return new CommandSourceStack(message -> {}, 4); }

    public RecipeManager m_129894_() { return recipes; }

    public WorldData m_129910_() { return worldData; }

    public PackRepository m_129891_() { return packs; }

    /** reloadResources: keeps the selection; nothing to reload here. */
    public CompletableFuture<Void> m_129861_(Collection<String> selected) {
        if (selected != packs.m_10523_()) {
            packs.m_10523_().clear();
            packs.m_10523_().addAll(selected);
        }
        return CompletableFuture.completedFuture(null);
    }

    /** isDedicatedServer */
    public boolean m_6982_() { return true; }

    /** tickServer: Forge's server tick events around each level's tick. */
    public void m_5705_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        for (ServerLevel level : levels.values()) level.m_8793_(haveTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    /** saveEverything: the players' data, then each level's blocks, under the game directory's {@code world}. */
    public boolean m_195514_(boolean quiet, boolean flush, boolean force) {
        players.m_11302_();
        for (ServerLevel level : levels.values()) level.m_8643_(null, flush, false);
        return true;
    }

    /** halt */
    public void m_7570_(boolean wait) {}
}
