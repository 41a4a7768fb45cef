// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.EntityPlayer: a player's profile, inventory, capabilities and item in use.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

public abstract class EntityPlayer extends EntityLivingBase {
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    private GameProfile field_146106_i;
    private ItemStack field_71074_e;
    private int field_71072_f;

    /** The profile. */
    public GameProfile func_146103_bH() {
        return field_146106_i;
    }
}
