// Stand-in for Minecraft 1.7.10's net.minecraft.client.resources.FileResourcePack: a zip or jar of assets.
package net.minecraft.client.resources;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileResourcePack implements Closeable {
    private final File file;
    private ZipFile zip;

    public FileResourcePack(File file) {
        this.file = file;
    }

    /** The contents of assets/(any domain)/(path). */
    synchronized List<byte[]> read(String path) throws IOException {
        if (zip == null) zip = new ZipFile(file);
        List<byte[]> result = new ArrayList<byte[]>();
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            if (!name.startsWith("assets/") || !name.endsWith("/" + path) || name.indexOf('/', 7) != name.length() - path.length() - 1) continue;
            InputStream in = zip.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
            in.close();
            result.add(out.toByteArray());
        }
        return result;
    }

    @Override
    public synchronized void close() throws IOException {
        if (zip != null) zip.close();
    }
}
