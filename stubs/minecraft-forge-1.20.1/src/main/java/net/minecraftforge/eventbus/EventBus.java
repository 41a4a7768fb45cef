// Stand-in for Forge 47's net.minecraftforge.eventbus.EventBus: a listener list; a listener of another event type is skipped.
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public final class EventBus implements IEventBus {
    /** {@code rejected}: event classes the listener's parameter does not take (each found once). */
    private record Listener(EventPriority priority, Consumer<Event> consumer, Set<Class<?>> rejected) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @SuppressWarnings("unchecked")
    @Override public synchronized <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        listeners.add(new Listener(priority, (Consumer<Event>) consumer, ConcurrentHashMap.newKeySet()));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override public boolean post(Event event) {
        List<Listener> current;
        synchronized (this) { current = List.copyOf(listeners); }
        for (Listener listener : current) {
            if (event.isCanceled()) break;
            if (!listener.rejected().contains(event.getClass()) && !call(listener.consumer(), event))
                listener.rejected().add(event.getClass());
        }
        return event.isCanceled();
    }

    // A lambda's parameter type is not visible: a ClassCastException raised by the call itself means "other type".
    private static boolean call(Consumer<Event> consumer, Event event) {
        try {
            consumer.accept(event);
            return true;
        } catch (ClassCastException failure) {
            for (StackTraceElement frame : failure.getStackTrace()) {
                if (frame.getClassName().contains("$$Lambda")) continue;
                if (frame.getClassName().equals(EventBus.class.getName()) && frame.getMethodName().equals("call")) return false;
                throw failure;
            }
            return false; // a JIT-preallocated exception has no frames
        }
    }
}
