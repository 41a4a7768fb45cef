/*
 * Scoped thread-local collector that diverts legacy packets into a list while it is open.
 * Constructing one makes it the thread's current scope and remembers any outer scope, and close
 * restores that outer one. The send method encodes packets with the "SERVER" direction into the
 * innermost scope. The sendButton method instead forwards button clicks through the live client
 * connection.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;

public final class LegacyDeviceInput implements AutoCloseable {
    private static final ThreadLocal<LegacyDeviceInput> CURRENT = new ThreadLocal<>();
    private final List<LegacyPackets.Message> packets = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so this captures the outer scope before
     * this one replaces it.
     */
    private final LegacyDeviceInput previous = CURRENT.get();
    public LegacyDeviceInput() {
        CURRENT.set(this);
    }
    public static boolean active() {
        return CURRENT.get() != null;
    }
    public static boolean send(Object wrapper, Object packet) throws Exception {
        LegacyDeviceInput scope = CURRENT.get();
        if (scope == null) return false;
        scope.packets.add(LegacyPackets.encode(wrapper, packet, "SERVER"));
        return true;
    }
    /**
     * Returns false when no scope is active. The click is sent straight to the connection and
     * never added to packets.
     */
    public static boolean sendButton(int windowId, int button) {
        if (CURRENT.get() == null) return false;
        Minecraft mc = Minecraft.m_91087_();
        // Only forward the click when the matching container is the one currently open
        if (mc.m_91403_() == null || mc.f_91074_ == null
                || mc.f_91074_.f_36096_ == null
                || mc.f_91074_.f_36096_.f_38840_ != windowId) return false;
        mc.m_91403_().m_104955_(new ServerboundContainerButtonClickPacket(windowId,
                button));
        return true;
    }
    public List<LegacyPackets.Message> packets() {
        return List.copyOf(packets);
    }
    @Override
    public void close() {
        if (previous == null) CURRENT.remove();
        else CURRENT.set(previous);
    }
}
