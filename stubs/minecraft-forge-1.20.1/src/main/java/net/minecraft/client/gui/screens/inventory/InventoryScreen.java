// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.InventoryScreen: the player's own inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Draws nothing, where Minecraft's screen draws its background and player model.
 */
public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237115_("container.crafting"));
    }

    @Override protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}
}
