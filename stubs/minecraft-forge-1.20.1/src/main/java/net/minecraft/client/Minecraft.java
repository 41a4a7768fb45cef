// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft: the client singleton; keeps its screen, level, player and services.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Function;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The host fills the public fields (level, player, connection, server...) and drives
 * {@link #runAllTasks()} once per tick on the render thread.
 */
public final class Minecraft implements Executor {
    public static final boolean f_91002_ = System.getProperty("os.name", "").startsWith("Mac");
    private static Minecraft instance;
    public final File f_91069_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final MouseHandler f_91067_ = new MouseHandler();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Window window = new Window();
    public final TextureManager textures = new TextureManager();
    public final SoundManager sounds = new SoundManager();
    public final ModelManager models = new ModelManager();
    public final ItemRenderer itemRenderer = new ItemRenderer(models);
    public final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(models);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    public final RenderBuffers renderBuffers = new RenderBuffers();
    public final WorldOpenFlows worldOpenFlows = new WorldOpenFlows();
    public final ItemColors itemColors = new ItemColors();
    public ResourceManager resourceManager;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public MultiPlayerGameMode f_91072_;
    public Screen f_91080_;
    public Overlay overlay;
    public ClientPacketListener connection;
    public IntegratedServer server;
    public volatile boolean running = true;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory) {
        f_91069_ = gameDirectory;
    }

    /** Host entry: installs the singleton (created on first use with the working directory otherwise). */
    public static synchronized void setInstance(Minecraft minecraft) {
        instance = minecraft;
    }

    public static synchronized Minecraft m_91087_() {
        // Unlike the game, whose instance is set by its constructor and never made here, this stub
        // creates one on first call with the working directory.
        if (instance == null) instance = new Minecraft(new File("."));
        return instance;
    }

    /** setScreen: posts Forge's Opening (which may replace or cancel it) and Closing, then initialises the new screen. */
    public void m_91152_(Screen screen) {
        // Unlike the game, a null screen stays null here: the game shows the title screen when no
        // level is loaded. The old screen's removed() is not called either; only Forge's Closing
        // event is posted.
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) return;
            screen = opening.getNewScreen();
        }
        if (f_91080_ != null && f_91080_ != screen) MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(f_91080_));
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** tell: queues the task for the next {@link #runAllTasks()}. */
    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    @Override public void execute(Runnable task) {
        if (RenderSystem.isOnRenderThread()) task.run();
        else tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null;) task.run();
    }

    /** tick: Forge's client tick events around the queued tasks. */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        runAllTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** stop */
    public void m_91395_() {
        running = false;
    }

    /** clearLevel */
    public void m_91399_() {
        // Only drops the references in this stub; the game's clearLevel also halts the integrated
        // server and resets other client state.
        f_91073_ = null;
        f_91074_ = null;
        f_91072_ = null;
        connection = null;
        server = null;
    }

    public IntegratedServer m_91092_() { return server; }

    public ClientPacketListener m_91403_() { return connection; }

    public Overlay m_91265_() { return overlay; }

    public Window m_91268_() { return window; }

    /**
     * Builds a new target each call in this stub; the game returns its one main render target.
     */
    public RenderTarget m_91385_() { return new RenderTarget(window.m_85443_(), window.m_85444_()); }

    public TextureManager m_91097_() { return textures; }

    public ResourceManager m_91098_() { return resourceManager; }

    public SoundManager m_91106_() { return sounds; }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return textures.atlas(atlas)::m_118316_;
    }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public ItemRenderer m_91291_() { return itemRenderer; }

    public BlockRenderDispatcher m_91289_() { return blockRenderer; }

    public ModelManager m_91304_() { return models; }

    public ItemColors getItemColors() { return itemColors; }

    public WorldOpenFlows m_231466_() { return worldOpenFlows; }

    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }

    /**
     * A new, empty set on each call here; the game returns its shared, loaded entity models.
     */
    public EntityModelSet m_167973_() { return new EntityModelSet(); }
}
