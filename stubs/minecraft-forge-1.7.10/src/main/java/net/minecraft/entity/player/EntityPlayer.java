// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.EntityPlayer: a player's profile, inventory, capabilities and item in use.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;

public abstract class EntityPlayer extends EntityLivingBase {
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    public float eyeHeight = 1.62F;
    public Container field_71069_bz;
    public Container field_71070_bA;
    private GameProfile field_146106_i;
    private ItemStack field_71074_e;
    private int field_71072_f;

    /** Starts using an item for a duration. */
    public void func_71008_a(ItemStack stack, int duration) {
        field_71074_e = stack;
        field_71072_f = duration;
    }

    /** The name. */
    public String func_70005_c_() {
        return field_146106_i.getName();
    }

    /** The profile. */
    public GameProfile func_146103_bH() {
        return field_146106_i;
    }
}
