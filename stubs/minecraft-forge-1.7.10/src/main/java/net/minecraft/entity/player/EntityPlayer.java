// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.EntityPlayer: a player's profile, inventory, capabilities and item in use.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.NetworkRegistry;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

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

    /** FML: opens a mod's GUI; on the server its handler's container becomes the open one. */
    public void openGui(Object mod, int modGuiId, World world, int x, int y, int z) {
        if (!(this instanceof EntityPlayerMP)) return;
        Container container = NetworkRegistry.INSTANCE.getRemoteGuiContainer(FMLCommonHandler.instance().findContainerFor(mod),
                (EntityPlayerMP) this, modGuiId, world, x, y, z);
        if (container != null) field_71070_bA = container;
    }

    /** Drops a stack in front of the player into its world; the spawned item, or null. */
    public EntityItem func_71019_a(ItemStack stack, boolean randomly) {
        if (stack == null || stack.field_77994_a == 0) return null;
        EntityItem item = new EntityItem(field_70170_p, field_70165_t, field_70163_u + eyeHeight - 0.3, field_70161_v, stack);
        field_70170_p.func_72838_d(item);
        return item;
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
