// Stand-in for Forge 1.7.10's net.minecraftforge.transformers.ForgeAccessTransformer: the stand-in classes need no rewriting, so bytes pass unchanged.
package net.minecraftforge.transformers;

import net.minecraft.launchwrapper.IClassTransformer;

public final class ForgeAccessTransformer implements IClassTransformer {
    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        return bytes;
    }
}
