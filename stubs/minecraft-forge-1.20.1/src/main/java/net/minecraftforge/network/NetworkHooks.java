// Stand-in for Forge 47's net.minecraftforge.network.NetworkHooks: opens a menu on the server player, in-process;
// with an integrated client the open-screen packet is handled at once, as Forge's client handler does; then the menu syncs to the client.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class NetworkHooks {
    private static int windowId;

    private NetworkHooks() {}

    /** Makes the provider's menu the player's open menu; an integrated client builds its menu and screen from the extra data. */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        windowId = windowId % 100 + 1;
        FriendlyByteBuf data = new FriendlyByteBuf(Unpooled.buffer());
        extraData.accept(data);
        AbstractContainerMenu menu = provider.m_7208_(windowId, player.m_150109_(), player);
        player.f_36096_ = menu;
        if (menu == null) return;
        Minecraft client = FMLEnvironment.dist == Dist.CLIENT ? Minecraft.m_91087_() : null;
        if (client != null && client.f_91074_ != null) open(client, menu.m_6772_(), menu.f_38840_, provider, data);
        player.m_143399_(menu);
    }

    private static <T extends AbstractContainerMenu> void open(Minecraft client, MenuType<T> type, int id, MenuProvider provider, FriendlyByteBuf data) {
        MenuScreens.ScreenConstructor<T, ?> factory = MenuScreens.factory(type);
        if (factory == null) return;
        T menu = type.create(id, client.f_91074_.m_150109_(), data);
        client.f_91074_.f_36096_ = menu;
        client.m_91152_(factory.m_96214_(menu, client.f_91074_.m_150109_(), provider.m_5953_()));
    }
}
