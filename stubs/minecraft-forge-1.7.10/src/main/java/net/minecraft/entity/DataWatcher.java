// Stand-in for Minecraft 1.7.10's net.minecraft.entity.DataWatcher: an entity's watched values by id.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

public final class DataWatcher {
    private final Entity owner;
    private final Map<Integer, Object> values = new HashMap<Integer, Object>();

    public DataWatcher(Entity owner) {
        this.owner = owner;
    }

    /** The watched value with that id, or null. */
    private Object func_75691_i(int id) {
        return values.get(id);
    }

    /** Adds a value. */
    public void func_75682_a(int id, Object value) {
        values.put(id, value);
    }
}
