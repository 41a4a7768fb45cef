/*
 * Chooses the stack used to render a legacy client stack: the active content bridge maps it when
 * one exists, otherwise HostStackMapping does.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.content.HostStackMapping;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import net.minecraft.world.item.ItemStack;

public final class ModernItemMapping {
    private ModernItemMapping() {
    }

    public static ItemStack renderStack(LegacyClientData.Stack stack) {
        ModernContentBridge active = ModernContentBridge.active();
        return active == null ? HostStackMapping.renderStack(stack) : active.mapStack(stack);
    }
}
