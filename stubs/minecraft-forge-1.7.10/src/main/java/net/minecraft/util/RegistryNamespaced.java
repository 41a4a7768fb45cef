// Stand-in for Minecraft 1.7.10's net.minecraft.util.RegistryNamespaced: objects by name and numeric id, iterated in registration order.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegistryNamespaced implements Iterable<Object> {
    private final List<Object> values = new ArrayList<Object>();
    private final Map<String, Object> byName = new HashMap<String, Object>();
    private final Map<Integer, Object> byId = new HashMap<Integer, Object>();
    private final Map<Object, String> names = new IdentityHashMap<Object, String>();
    private final Map<Object, Integer> ids = new IdentityHashMap<Object, Integer>();

    /** Registration; FML's GameData picks the id. */
    public void add(int id, String name, Object value) {
        if (byName.containsKey(name) || byId.containsKey(id)) throw new IllegalArgumentException("Already registered: " + name + " / " + id);
        values.add(value);
        // Names are stored as given; Minecraft prefixes minecraft: to names without a domain.
        byName.put(name, value);
        byId.put(id, value);
        names.put(value, name);
        ids.put(value, id);
    }

    /** The value of an id, or null. */
    public Object func_148754_a(int id) {
        return byId.get(id);
    }

    public boolean containsId(int id) {
        return byId.containsKey(id);
    }

    public Object func_82594_a(String name) {
        return byName.get(name.indexOf(':') < 0 ? "minecraft:" + name : name);
    }

    public String func_148750_c(Object value) {
        return names.get(value);
    }

    /** The names. */
    public Set<String> func_148742_b() {
        return byName.keySet();
    }

    public int func_148757_b(Object value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public Iterator<Object> iterator() {
        return values.iterator();
    }
}
