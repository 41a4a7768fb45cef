// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.StateDefinition: every value combination of a block's properties.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        List<Map<Property<?>, Comparable<?>>> combinations = List.of(Map.of());
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> values : combinations) for (Comparable<?> value : property.m_6908_()) {
                Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(values);
                extended.put(property, value);
                next.add(extended);
            }
            combinations = next;
        }
        for (Map<Property<?>, Comparable<?>> values : combinations) states.put(values, factory.apply(owner, values));
    }

    /** getPossibleStates */
    public List<S> m_61056_() { return List.copyOf(states.values()); }

    /** The first state: all properties at their first value. */
    public S any() { return states.values().iterator().next(); }

    /** The state with exactly these values. */
    S state(Map<Property<?>, Comparable<?>> values) { return states.get(values); }

    public static final class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new HashMap<>();
        private final List<Property<?>> order = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /** add */
        public Builder<O, S> m_61104_(Property<?>... added) {
            // A second property with a name already taken is skipped silently; Minecraft throws
            // IllegalArgumentException for that, and also for properties with fewer than two
            // values.
            for (Property<?> property : added) if (properties.put(property.m_61708_(), property) == null) order.add(property);
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) { return new StateDefinition<>(owner, order, factory); }
    }
}
