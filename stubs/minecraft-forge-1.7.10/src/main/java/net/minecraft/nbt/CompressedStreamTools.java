// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.CompressedStreamTools: compound tags to and from gzipped bytes (Java serialization, not the NBT format).
package net.minecraft.nbt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class CompressedStreamTools {
    /** Compresses a tag. */
    public static byte[] func_74798_a(NBTTagCompound tag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes));
        out.writeObject(tag);
        out.close();
        return bytes.toByteArray();
    }

    /** Reads a compressed tag. */
    public static NBTTagCompound func_152457_a(byte[] data, NBTSizeTracker tracker) throws IOException {
        // Checks the compressed length against the limit, unlike Minecraft, whose tracker counts
        // the data as the tag is read.
        if (data.length > tracker.max) throw new IOException("Tag larger than " + tracker.max + " bytes");
        ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(data)));
        try {
            return (NBTTagCompound) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
