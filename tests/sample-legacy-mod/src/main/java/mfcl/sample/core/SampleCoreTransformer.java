package mfcl.sample.core;

import net.minecraft.launchwrapper.IClassTransformer;

/** Counts the classes it sees and leaves them unchanged. */
public final class SampleCoreTransformer implements IClassTransformer {
    public static int seen;

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes != null) seen++;
        return bytes;
    }
}
