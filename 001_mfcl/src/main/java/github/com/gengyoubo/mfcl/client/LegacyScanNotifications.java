/*
 * Looks up the legacy notification queue and handler class through the legacy class loader and, if
 * both load, attaches a render pass to the host HUD event. On each frame with queued
 * notifications, the pass runs the legacy draw method inside a capture frame sized to the window.
 * It then replays the captured GUI commands onto the host graphics. A missing class means nothing
 * is installed. The first drawing failure turns the pass off for the rest of the session.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyGuiGraphics;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

/** Draws the original scan notifications (Thaumcraft's PlayerNotifications) on the host HUD. */
final class LegacyScanNotifications {
    private final LegacyServices services;
    private final List<?> notifications;
    private final Object handler;
    private final Method draw;
    private final LegacyGuiRenderer renderer;
    /**
     * Set on the first drawing failure and never cleared, so a broken binding logs once instead of
     * every frame.
     */
    private boolean failed;

    private LegacyScanNotifications(LegacyServices services, List<?> notifications, Object handler, Method draw) {
        this.services = services;
        this.notifications = notifications;
        this.handler = handler;
        this.draw = draw;
        renderer = new LegacyGuiRenderer(services);
    }

    static void install(ModernContentBridge content) {
        LegacyServices services = content.services();
        Class<?> source;
        try {
            // The class is loaded without initialization (false), so when it is absent the only
            // cost is this lookup and the return below.
            source = Class.forName("thaumcraft.client.lib.PlayerNotifications", false, services.loader());
        } catch (ClassNotFoundException absent) {
            return;
        }
        try {
            // The original HUD pass: an ortho projection of the scaled screen, then the queued notifications.
            Class<?> owner = services.loader().loadClass("thaumcraft.client.lib.REHNotifyHandler");
            LegacyScanNotifications bridge = new LegacyScanNotifications(services,
                    (List<?>) source.getField("notificationList").get(null), owner.getConstructor().newInstance(),
                    owner.getMethod("renderNotifyHUD", double.class, double.class, long.class));
            MinecraftForge.EVENT_BUS.addListener(bridge::render);
        } catch (ReflectiveOperationException | LinkageError failure) {
            LogUtils.getLogger().error("MFCL cannot bind the original scan notifications", failure);
        }
    }

    private void render(RenderGuiEvent.Post event) {
        // An empty queue skips both the capture frame and the reflective call.
        if (failed || notifications.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        try {
            List<LegacyGuiGraphics.Command> commands;
            // The commands are taken before the frame closes and replayed only after the
            // try-with-resources ends, so the legacy call has finished first.
            try (LegacyGuiGraphics.Frame frame = LegacyGuiGraphics.begin(width, height, 0, 0, Set.of())) {
                services.items().inLegacy(() -> draw.invoke(handler, (double) width, (double) height,
                        System.currentTimeMillis()));
                commands = frame.commands();
            }
            renderer.draw(event.getGuiGraphics(), commands);
        } catch (Exception failure) {
            failed = true;
            LogUtils.getLogger().error("MFCL original scan notifications failed", failure);
        }
    }
}
