// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's container clicks and item use, handed to the integrated server as their packets are.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft f_105189_;
    private final ClientPacketListener f_105190_;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        f_105189_ = minecraft;
        f_105190_ = connection;
    }

    /** handleInventoryMouseClick: the client's menu takes the click, then the server player's menu as the click packet does; its changes come back. */
    public void m_171799_(int containerId, int slot, int button, ClickType type, Player player) {
        if (player.f_36096_.f_38840_ == containerId) player.f_36096_.m_150399_(slot, button, type, player);
        ServerPlayer server = f_105189_.m_91092_().m_6846_().m_11259_(player.m_20148_());
        if (server.f_36096_.f_38840_ != containerId) return;
        server.f_36096_.m_150399_(slot, button, type, server);
        server.f_36096_.m_38946_();
    }

    /** useItem: the client's own use of the held item; the server's use follows as its packet does (the host's part). */
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        InteractionResultHolder<ItemStack> result = player.m_21120_(hand).m_41682_(player.m_9236_(), player, hand);
        if (result.m_19095_() != player.m_21120_(hand)) player.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** releaseUsingItem */
    public void m_105277_(Player player) {
        player.m_5810_();
    }
}
