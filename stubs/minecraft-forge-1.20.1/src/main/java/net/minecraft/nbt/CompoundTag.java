// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag: named ints, strings, byte arrays and compounds.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The NBT type id: 3 int, 7 byte array, 8 string, 10 compound, 0 absent. */
    private static int type(Object value) {
        return value instanceof Integer ? 3 : value instanceof byte[] ? 7 : value instanceof String ? 8
                : value instanceof CompoundTag ? 10 : 0;
    }

    public void m_128359_(String key, String value) { values.put(key, value); }

    public void m_128405_(String key, int value) { values.put(key, value); }

    public void m_128382_(String key, byte[] value) { values.put(key, value); }

    /** put: a sub-compound. */
    public void m_128365_(String key, CompoundTag value) { values.put(key, value); }

    public boolean m_128441_(String key) { return values.containsKey(key); }

    /** contains(key, type id); 99 means any number. */
    public boolean m_128425_(String key, int type) {
        int actual = type(values.get(key));
        // Here 99 matches only ints, since no other number type is stored, while Minecraft's 99
        // matches every numeric tag type.
        return actual != 0 && (actual == type || type == 99 && actual == 3);
    }

    public int m_128451_(String key) { return values.get(key) instanceof Integer i ? i : 0; }

    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }

    public byte[] m_128463_(String key) { return values.get(key) instanceof byte[] b ? b : new byte[0]; }

    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public Set<String> m_128431_() { return values.keySet(); }

    /** merge: the other tag's entries copied over this one's. */
    public CompoundTag m_128391_(CompoundTag other) {
        // A sub-compound of the other tag replaces this tag's outright, while Minecraft merges
        // nested compounds key by key.
        other.m_6426_().values.forEach(values::put);
        return this;
    }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag c ? c.m_6426_()
                : value instanceof byte[] b ? b.clone() : value));
        return copy;
    }

    /** Host entry point: the binary NBT payload of this compound (typed named entries, then an end byte). */
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            out.writeByte(type(value));
            out.writeUTF(entry.getKey());
            if (value instanceof Integer i) out.writeInt(i);
            else if (value instanceof byte[] b) {
                out.writeInt(b.length);
                out.write(b);
            } else if (value instanceof String s) out.writeUTF(s);
            else ((CompoundTag) value).write(out);
        }
        out.writeByte(0);
    }

    /** Host entry point: reads what {@link #write} wrote. */
    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.values.put(key, switch (type) {
                case 3 -> in.readInt();
                case 7 -> {
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    yield b;
                }
                case 8 -> in.readUTF();
                case 10 -> read(in);
                // Only the four types above are read and any other type id throws, whereas
                // Minecraft reads every NBT type.
                default -> throw new IOException("Unsupported NBT type " + type);
            });
        }
        return tag;
    }

    /**
     * Equality compares SNBT text, so equal entries added in another order compare unequal, unlike
     * Minecraft's map comparison.
     */
    @Override public boolean equals(Object other) { return other instanceof CompoundTag tag && toString().equals(tag.toString()); }

    @Override public int hashCode() { return toString().hashCode(); }

    /** SNBT text, e.g. {@code {a:1,b:"x",c:[B;1B,2B]}}. */
    @Override public String toString() {
        return values.entrySet().stream().map(e -> e.getKey() + ":" + snbt(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String snbt(Object value) {
        if (value instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        if (!(value instanceof byte[] b)) return value.toString();
        StringBuilder text = new StringBuilder("[B;");
        for (int i = 0; i < b.length; i++) text.append(i == 0 ? "" : ",").append(b[i]).append('B');
        return text.append(']').toString();
    }
}
