// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.NBTTagCompound: named values, ints, strings and nested tags.
package net.minecraft.nbt;

import java.util.Map;
import java.util.TreeMap;

public final class NBTTagCompound extends NBTBase {
    private final Map<String, Object> values = new TreeMap<String, Object>();

    /** Sets an int. */
    public void func_74768_a(String key, int value) {
        values.put(key, value);
    }

    /** An int, 0 when absent. */
    public int func_74762_e(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /** Sets a string. */
    public void func_74778_a(String key, String value) {
        values.put(key, value);
    }

    /** A string, "" when absent. */
    public String func_74779_i(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : "";
    }

    /** Sets a tag. */
    public void func_74782_a(String key, NBTBase value) {
        values.put(key, value);
    }

    /** Whether a key is set. */
    public boolean func_74764_b(String key) {
        return values.containsKey(key);
    }

    /** A nested compound, a new one when absent. */
    public NBTTagCompound func_74775_l(String key) {
        Object value = values.get(key);
        return value instanceof NBTTagCompound ? (NBTTagCompound) value : new NBTTagCompound();
    }

    public NBTTagCompound copy() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            copy.values.put(entry.getKey(), value instanceof NBTTagCompound ? ((NBTTagCompound) value).copy() : value);
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (text.length() > 1) text.append(',');
            Object value = entry.getValue();
            text.append(entry.getKey()).append(':').append(value instanceof String ? "\"" + value + "\"" : value);
        }
        return text.append('}').toString();
    }
}
