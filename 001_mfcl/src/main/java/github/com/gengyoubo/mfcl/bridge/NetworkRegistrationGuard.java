package github.com.gengyoubo.mfcl.bridge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class NetworkRegistrationGuard {
    private final String channel;
    private final boolean oneIdPerType;
    private final Map<Integer, Class<?>> types = new HashMap<>();
    private final Map<Class<?>, Integer> ids = new HashMap<>();
    private final Set<String> handlers = new HashSet<>();

    private NetworkRegistrationGuard(String channel, boolean oneIdPerType) {
        this.channel = Objects.requireNonNull(channel, "channel");
        this.oneIdPerType = oneIdPerType;
    }

    public static NetworkRegistrationGuard legacy(String channel) {
        return new NetworkRegistrationGuard(channel, false);
    }

    public static NetworkRegistrationGuard host(String channel) {
        return new NetworkRegistrationGuard(channel, true);
    }

    public synchronized void register(int id, Class<?> type, String direction) {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(direction, "direction");
        if (id < Byte.MIN_VALUE || id > 255) {
            throw new IllegalStateException(prefix() + "message ID " + id + " for " + type.getName() + " does not fit in one byte");
        }
        // Signed and unsigned byte forms of an ID map to the same key.
        int normalized = id & 0xff;
        Class<?> currentType = types.get(normalized);
        if (currentType != null && currentType != type) {
            throw new IllegalStateException(prefix() + "message ID " + normalized + " is registered for both "
                    + currentType.getName() + " and " + type.getName());
        }
        Integer currentId = ids.get(type);
        if (oneIdPerType && currentId != null && currentId != normalized) {
            throw new IllegalStateException(prefix() + "Java type " + type.getName() + " is registered with message IDs "
                    + currentId + " and " + normalized);
        }
        if (!handlers.add(direction + "\u0000" + type.getName())) {
            throw new IllegalStateException(prefix() + type.getName() + " already has a " + direction + " handler");
        }
        types.put(normalized, type);
        ids.putIfAbsent(type, normalized);
    }

    public synchronized int size() { return handlers.size(); }

    private String prefix() { return "Network channel " + channel + ": "; }
}
