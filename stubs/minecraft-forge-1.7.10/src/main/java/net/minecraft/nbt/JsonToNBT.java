// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.JsonToNBT: reads a tag back from the text its toString writes.
package net.minecraft.nbt;

/**
 * Reads only ints, quoted strings without escapes and nested compounds, with no spaces between
 * tokens; Minecraft's parser also reads lists, other number types and escaped strings.
 */
public final class JsonToNBT {
    private final String text;
    private int at;

    private JsonToNBT(String text) {
        this.text = text;
    }

    /** The tag written as {@code text}: {@code {key:value,...}} where a value is an int, a quoted string or a tag. */
    public static NBTBase func_150315_a(String text) throws NBTException {
        JsonToNBT reader = new JsonToNBT(text.trim());
        NBTTagCompound tag = reader.compound();
        if (reader.at != reader.text.length()) throw new NBTException("Text after the tag in " + text);
        return tag;
    }

    private NBTTagCompound compound() throws NBTException {
        take('{');
        NBTTagCompound tag = new NBTTagCompound();
        if (next('}')) return tag;
        do {
            int colon = text.indexOf(':', at);
            if (colon < 0) throw new NBTException("No value at " + at + " in " + text);
            String key = text.substring(at, colon);
            at = colon + 1;
            value(tag, key);
        } while (next(','));
        take('}');
        return tag;
    }

    private void value(NBTTagCompound tag, String key) throws NBTException {
        if (text.startsWith("{", at)) {
            tag.func_74782_a(key, compound());
        } else if (next('"')) {
            int end = text.indexOf('"', at);
            if (end < 0) throw new NBTException("Unclosed string at " + at + " in " + text);
            tag.func_74778_a(key, text.substring(at, end));
            at = end + 1;
        } else {
            int end = at;
            while (end < text.length() && text.charAt(end) != ',' && text.charAt(end) != '}') end++;
            try {
                tag.func_74768_a(key, Integer.parseInt(text.substring(at, end)));
            } catch (NumberFormatException notInt) {
                throw new NBTException("Not an int at " + at + " in " + text);
            }
            at = end;
        }
    }

    private boolean next(char expected) {
        if (at >= text.length() || text.charAt(at) != expected) return false;
        at++;
        return true;
    }

    private void take(char expected) throws NBTException {
        if (!next(expected)) throw new NBTException("Expected " + expected + " at " + at + " in " + text);
    }
}
