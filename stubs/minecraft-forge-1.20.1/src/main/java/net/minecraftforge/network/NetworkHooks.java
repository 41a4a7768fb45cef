// Stand-in for Forge 47's net.minecraftforge.network.NetworkHooks: opens a menu on the server player, in-process.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public final class NetworkHooks {
    private static int windowId;

    private NetworkHooks() {}

    /** Makes the provider's menu the player's open menu; the extra data is written and dropped. */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        windowId = windowId % 100 + 1;
        extraData.accept(new FriendlyByteBuf(Unpooled.buffer()));
        player.f_36096_ = provider.m_7208_(windowId, player.m_150109_(), player);
    }
}
