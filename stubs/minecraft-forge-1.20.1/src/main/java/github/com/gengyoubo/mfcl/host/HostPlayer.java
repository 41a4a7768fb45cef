// Host example: what Minecraft 1.20.1 does when the one player of the host example acts, on the stand-in, and no more.
package github.com.gengyoubo.mfcl.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** The player of the host example: joins after the start, then each input line is one thing the player does. */
public final class HostPlayer {
    private final MinecraftServer server;
    private final ServerPlayer player;

    private HostPlayer(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** The player joins the overworld at its spawn: its saved data is read, then Forge's login event is posted. */
    public static HostPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), name);
        BlockPos spawn = server.m_129783_().m_220360_();
        player.m_6034_(spawn.m_123341_() + .5, spawn.m_123342_(), spawn.m_123343_() + .5);
        server.m_6846_().m_11224_(player);
        Minecraft client = FMLEnvironment.dist == Dist.CLIENT ? Minecraft.m_91087_() : null;
        if (client != null) {
            client.m_91152_(null);
            client.f_91074_ = new LocalPlayer(client.f_91073_, name, client.connection);
            client.f_91074_.m_20084_(player.m_20148_());
            client.f_91074_.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            client.f_91072_ = new MultiPlayerGameMode(client, client.connection);
            server.m_129783_().sendChunks();
            client.m_91398_();
        }
        player.m_143399_(player.f_36095_);
        if (client != null) MinecraftForge.EVENT_BUS.post(new RecipesUpdatedEvent(server.m_129894_()));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return new HostPlayer(server, player);
    }

    public ServerPlayer player() { return player; }

    /** Runs one player line; null when the line is not a player action (then it is a console command). */
    public String act(String line) {
        String[] words = line.trim().split("\\s+");
        ServerLevel level = player.m_284548_();
        switch (words[0]) {
            case "hold" -> {
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(words[1]));
                player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2]) : 1));
                player.f_36096_.m_38946_();
                return "Host: holding " + player.m_21205_();
            }
            case "place" -> {
                BlockPos pos = pos(words);
                BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5),
                        Direction.UP, pos.m_7495_(), false);
                return "Host: place " + player.m_21205_().m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit))
                        + " -> " + level.m_8055_(pos) + ", holding " + player.m_21205_();
            }
            case "use" -> {
                BlockPos pos = pos(words);
                BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
                return "Host: use " + level.m_8055_(pos).m_60664_(level, player, InteractionHand.MAIN_HAND, hit)
                        + (player.f_36096_ != player.f_36095_ ? "\n" + menu() : "") + screen();
            }
            case "useitem" -> {
                if (FMLEnvironment.dist == Dist.CLIENT) Minecraft.m_91087_().f_91072_.m_233721_(Minecraft.m_91087_().f_91074_, InteractionHand.MAIN_HAND);
                InteractionResultHolder<ItemStack> result = player.m_21205_().m_41682_(level, player, InteractionHand.MAIN_HAND);
                player.m_21008_(InteractionHand.MAIN_HAND, result.m_19095_());
                return "Host: useitem " + result.m_19089_() + ", holding " + player.m_21205_()
                        + (player.m_6117_() ? ", using for " + player.m_21212_() + " ticks" : "") + screen();
            }
            case "release" -> {
                boolean using = player.m_6117_();
                player.m_21253_();
                return "Host: release " + (using ? "done" : "nothing in use") + ", holding " + player.m_21205_();
            }
            case "break" -> {
                BlockPos pos = pos(words);
                BlockState state = level.m_8055_(pos);
                BlockEntity tile = level.m_7702_(pos);
                // Unlike the server's block breaking, this posts no Forge break event and runs the
                // drop step with the held item without first checking harvesting or creative mode.
                state.m_60734_().m_5707_(level, pos, state, player);
                if (level.m_7471_(pos, false)) state.m_60734_().m_6240_(level, player, pos, state, tile, player.m_21205_());
                List<String> drops = new ArrayList<>();
                for (ItemEntity drop : level.m_45976_(ItemEntity.class, new AABB(pos)))
                    drops.add(drop.m_32055_().toString());
                return "Host: break " + state + " -> drops " + drops;
            }
            case "look" -> {
                BlockPos pos = pos(words);
                BlockEntity tile = level.m_7702_(pos);
                return "Host: " + level.m_8055_(pos) + (tile == null ? "" : " " + tile.m_187480_());
            }
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int tick = 0; tick < ticks; tick++) {
                    // The time-left check always answers true here, where the game's answers by
                    // the tick's deadline.
                    server.m_5705_(() -> true);
                    if (FMLEnvironment.dist == Dist.CLIENT) Minecraft.m_91087_().m_91398_();
                }
                return "Host: ticked " + ticks + (player.m_6117_() ? ", using for " + player.m_21212_() + " more ticks" : "");
            }
            case "craft" -> {
                TransientCraftingContainer grid = new TransientCraftingContainer(player.f_36095_, 3, 3);
                for (int slot = 0; slot < 9 && slot + 1 < words.length; slot++) grid.m_6836_(slot, stack(words[slot + 1]));
                return "Host: craft " + result(RecipeType.f_44107_, grid);
            }
            case "smelt" -> {
                return "Host: smelt " + result(RecipeType.f_44108_, new SimpleContainer(stack(words[1])));
            }
            case "click" -> {
                if (player.f_36096_ == player.f_36095_) return "Host: no menu open";
                player.f_36096_.m_150399_(Integer.parseInt(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 0,
                        List.of(words).contains("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
                return menu();
            }
            case "button" -> {
                if (player.f_36096_ == player.f_36095_) return "Host: no menu open";
                return "Host: button " + player.f_36096_.m_6366_(player, Integer.parseInt(words[1])) + "\n" + menu();
            }
            case "close" -> {
                if (player.f_36096_ == player.f_36095_) return "Host: no menu open";
                // On the client the player closes the screen, which closes its menu on both sides.
                if (FMLEnvironment.dist == Dist.CLIENT && Minecraft.m_91087_().f_91080_ != null) Minecraft.m_91087_().f_91080_.m_7379_();
                // Closing the client screen can already have closed the server menu, so it is
                // closed here only if it is still open.
                if (player.f_36096_ != player.f_36095_) player.m_6915_();
                return "Host: menu closed, inventory " + slots(player.f_36095_);
            }
            case "save" -> {
                server.m_195514_(true, true, true);
                return "Host: saved";
            }
            default -> {
                return FMLEnvironment.dist == Dist.CLIENT ? HostClient.act(words) : null;
            }
        }
    }

    /** On the integrated client, the screen that opened: its class, the legacy GUI it shows (MFCL's legacyScreen), and its size. */
    static String screen() {
        Screen screen = FMLEnvironment.dist == Dist.CLIENT ? Minecraft.m_91087_().f_91080_ : null;
        if (screen == null) return "";
        Object legacy;
        try {
            Object bridge = Class.forName("github.com.gengyoubo.mfcl.client.ClientContainerBridge").getMethod("active").invoke(null);
            legacy = bridge.getClass().getMethod("legacyScreen", Screen.class).invoke(bridge, screen);
        } catch (ReflectiveOperationException | NullPointerException notLegacy) {
            legacy = null;
        }
        return "\nHost: screen " + screen.getClass().getSimpleName() + (legacy == null ? "" : " showing " + legacy.getClass().getName())
                + " " + (screen instanceof AbstractContainerScreen<?> menu ? menu.getXSize() + "x" + menu.getYSize() : screen.f_96543_ + "x" + screen.f_96544_);
    }

    /** The open menu: its type, its slots' stacks by index, and what the cursor carries. */
    private String menu() {
        AbstractContainerMenu menu = player.f_36096_;
        return "Host: menu " + menu.getClass().getSimpleName() + " " + slots(menu) + ", carried " + menu.m_142621_();
    }

    private static List<String> slots(AbstractContainerMenu menu) {
        List<String> slots = new ArrayList<>();
        for (int index = 0; index < menu.f_38839_.size(); index++)
            if (!menu.m_38853_(index).m_7993_().m_41619_()) slots.add(index + "=" + menu.m_38853_(index).m_7993_());
        return slots;
    }

    private <C extends Container, T extends Recipe<C>> String result(RecipeType<T> type, C container) {
        Optional<T> recipe = server.m_129894_().m_44015_(type, container, player.m_284548_());
        return recipe.map(match -> match.m_6423_() + " -> " + match.m_5874_(container, player.m_284548_().m_9598_()))
                .orElse("no recipe -> " + ItemStack.f_41583_);
    }

    private static ItemStack stack(String id) {
        return id.equals("-") ? ItemStack.f_41583_ : new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)));
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }
}
