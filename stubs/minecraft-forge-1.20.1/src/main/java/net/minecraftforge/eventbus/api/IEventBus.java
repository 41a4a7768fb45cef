// Stand-in for Forge 47's net.minecraftforge.eventbus.api.IEventBus: listeners by priority, post to all that take the event.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    /** Calls each listener whose parameter type takes the event, higher priority first; true if canceled. */
    boolean post(Event event);
}
