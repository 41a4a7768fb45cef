/*
 * Wraps a GUI object made by the legacy GUI handler in a modern container screen. Inside one
 * services.items().inLegacy call, the constructor binds the client world and builds a client actor
 * from the local player's state. It gets the legacy GUI, gives that GUI's container the menu's
 * f_38840_ value and assigns it to the actor, then copies the GUI's size into this screen. Mouse
 * presses and releases go to ClientContainerBridge first. The background and label hooks draw
 * nothing here.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyDeviceContainers;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.content.LegacyDeviceMenu;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Hosts the original GuiContainer built by the legacy GUI handler. */
public final class LegacyDeviceScreen extends AbstractContainerScreen<LegacyDeviceMenu> {
    /**
     * Set once, to the value the legacy lambda returns; a constructor failure throws before any
     * screen exists.
     */
    private final Object original;  // original net.minecraft.client.gui.inventory.GuiContainer

    public Object originalGui() {
        return original;
    }

    public LegacyDeviceScreen(LegacyDeviceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        var content = ModernContentBridge.active();
        LegacyServices services = content.services();
        var mc = Minecraft.m_91087_();
        try {
            original = services.items().inLegacy(() -> {
                // Runs inside the legacy binding, including the actor's
                // field_71070_bA assignment.
                Object world = services.worlds().bound(mc.f_91073_);
                // The Placer is filled from the local player's current values at the moment the
                // screen is built; the final argument is passed as null.
                Object actor = content.itemUse().clientActor(world,
                    new LegacyTiles.Placer(
                        mc.f_91074_.m_20148_(),
                        mc.f_91074_.m_7755_().getString(),
                        mc.f_91074_.m_20185_(),
                        mc.f_91074_.m_20186_(),
                        mc.f_91074_.m_20189_(),
                        mc.f_91074_.m_146908_(),
                        mc.f_91074_.m_146909_(),
                        mc.f_91074_.m_150110_().f_35937_,
                        mc.f_91074_.m_6144_()),
                    null);
                Object gui = LegacyDeviceContainers.clientGui(
                    services,
                    menu.descriptor(),
                    actor,
                    world);
                // This exception, like any other failure in the lambda, is caught below, logged
                // and rethrown as IllegalStateException.
                if (gui == null) throw new IllegalStateException(
                    "Original GUI handler returned no client screen");
                Class<?> guiType = services.loader().loadClass(
                    "net.minecraft.client.gui.inventory.GuiContainer");
                // Both the container field and its int field are public, so getField reaches them;
                // the int receives menu.f_38840_ so the legacy container holds the same value as
                // the modern menu.
                Object container = guiType.getField("field_147002_h").get(gui);
                container.getClass().getField("field_75152_c")
                    .setInt(container, menu.f_38840_);
                services.loader().loadClass("net.minecraft.entity.player.EntityPlayer")
                    .getField("field_71070_bA").set(actor, container);
                // The size fields are declared rather than public, so they need setAccessible
                // before being read into the inherited f_97726_ and f_97727_.
                Field width = guiType.getDeclaredField("field_146999_f");
                width.setAccessible(true);
                this.f_97726_ = width.getInt(gui);
                Field height = guiType.getDeclaredField("field_147000_g");
                height.setAccessible(true);
                this.f_97727_ = height.getInt(gui);
                return gui;
            });
        } catch (Exception failure) {
            LogUtils.getLogger().error("Cannot construct original device GUI", failure);
            throw new IllegalStateException("Cannot construct original device GUI", failure);
        }
    }

    protected void m_7286_(GuiGraphics graphics, float partial, int x, int y) {
        // Intentionally empty; the background comes from the original GUI.
    }

    /**
     * If the bridge reports the press handled, super is skipped; coordinates are truncated to int,
     * and the last flag is false here and true for releases.
     */
    @Override public boolean m_6375_(double x, double y, int button) {
        return ClientContainerBridge.active()
            .deviceMouse(this, (int)x, (int)y, button, false)
            || super.m_6375_(x, y, button);
    }

    @Override public boolean m_6348_(double x, double y, int button) {
        return ClientContainerBridge.active()
            .deviceMouse(this, (int)x, (int)y, button, true)
            || super.m_6348_(x, y, button);
    }

    protected void m_280003_(GuiGraphics graphics, int x, int y) {
        // Intentionally empty; the labels come from the original GUI.
    }

    /**
     * m_280273_ runs before super and m_280072_ after it, so the whole screen is drawn between
     * them.
     */
    @Override public void m_88315_(GuiGraphics graphics, int x, int y, float partial) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, x, y, partial);
        this.m_280072_(graphics, x, y);
    }
}
