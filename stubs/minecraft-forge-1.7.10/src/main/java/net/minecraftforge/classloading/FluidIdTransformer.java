// Stand-in for Forge 1.7.10's net.minecraftforge.classloading.FluidIdTransformer: the stand-in classes need no rewriting, so bytes pass unchanged.
package net.minecraftforge.classloading;

import net.minecraft.launchwrapper.IClassTransformer;

public final class FluidIdTransformer implements IClassTransformer {
    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        return bytes;
    }
}
