/*
 * install creates one instance and wires two Forge listeners: a high-priority tooltip handler and
 * an end-of-tick hook that passes the client language setting to the legacy item service. The
 * tooltip handler snapshots the stack and runs the legacy tooltip inside inLegacy after preparing
 * the player and actor. It then rebuilds the tooltip from the returned lines while keeping
 * mfcl.content warnings, and logs any failure once per item.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/** Replaces item tooltips with the legacy item's own lines and keeps its language in sync. */
final class LegacyItemTooltips {
    private final ModernContentBridge content;
    /**
     * Item ids already warned about; each id is logged at most once per instance, and the set is
     * never cleared.
     */
    private final Set<String> failures = new HashSet<>();

    private LegacyItemTooltips(ModernContentBridge content) {
        this.content = content;
    }

    static void install(ModernContentBridge content) {
        LegacyItemTooltips bridge = new LegacyItemTooltips(content);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, bridge::tooltip);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent tick) -> {
            if (tick.phase == TickEvent.Phase.END) bridge.language();
        });
    }

    /**
     * Runs every client tick and before each tooltip; a failure is rethrown as
     * IllegalStateException, so inside tooltip it is caught and logged like any other failure.
     */
    private void language() {
        try {
            content.services().items().language(
                    Minecraft.m_91087_().f_91066_.f_92075_);
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot update original item language", failure);
        }
    }

    private void tooltip(ItemTooltipEvent event) {
        LegacyServices services = content.services();
        Minecraft minecraft = Minecraft.m_91087_();
        try {
            LegacyClientData.Stack source = content.renderSnapshot(event.getItemStack());
            // Stacks without a legacy snapshot keep their normal tooltip.
            if (source == null) return;
            language();
            List<String> lines = services.items().inLegacy(() -> {
                services.containers().preparePlayer();
                // The client actor is set only when f_91074_ and f_91073_ are both present.
                if (minecraft.f_91074_ != null && minecraft.f_91073_ != null)
                    content.itemUse().clientActor(ClientWorldBridge.world(services), new LegacyTiles.Placer(
                            minecraft.f_91074_.m_20148_(), minecraft.f_91074_.m_7755_().getString(),
                            minecraft.f_91074_.m_20185_(), minecraft.f_91074_.m_20186_(),
                            minecraft.f_91074_.m_20189_(), minecraft.f_91074_.m_146908_(),
                            minecraft.f_91074_.m_146909_(), minecraft.f_91074_.m_150110_().f_35937_,
                            minecraft.f_91074_.m_6144_()), null);
                // The player argument comes from the legacy loader's Minecraft class, by invoking
                // func_71410_x statically and reading field_71439_g from its result.
                Class<?> mc = services.loader().loadClass("net.minecraft.client.Minecraft");
                Object active = mc.getMethod("func_71410_x").invoke(null);
                return services.items().tooltip(source,
                        mc.getField("field_71439_g").get(active),
                        event.getFlags().m_7050_());
            });

            // Only translatable lines whose key starts with mfcl.content. survive; they are
            // re-added after the legacy lines, and everything else is replaced.
            List<Component> warnings = event.getToolTip().stream()
                    .filter(component -> component.m_214077_() instanceof TranslatableContents contents
                            && contents.m_237508_().startsWith("mfcl.content."))
                    .toList();
            event.getToolTip().clear();
            lines.forEach(line -> event.getToolTip().add(Component.m_237113_(line)));
            event.getToolTip().addAll(warnings);
            // With advanced flags, a gray line such as "1.7.10 · key @ 3" for metadata 3 is
            // appended last.
            if (event.getFlags().m_7050_()) {
                event.getToolTip().add(Component.m_237113_("1.7.10 · " + source.key()
                        + " @ " + source.metadata()).m_130940_(ChatFormatting.DARK_GRAY));
            }
        } catch (Exception failure) {
            if (failures.add(event.getItemStack().m_41720_().toString())) {
                LogUtils.getLogger().warn("Cannot evaluate original item tooltip", failure);
            }
        }
    }
}
