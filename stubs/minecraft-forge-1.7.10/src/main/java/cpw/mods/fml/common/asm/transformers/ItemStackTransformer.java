// Stand-in for FML 1.7.10's cpw.mods.fml.common.asm.transformers.ItemStackTransformer: the stand-in classes need no rewriting, so bytes pass unchanged.
package cpw.mods.fml.common.asm.transformers;

import net.minecraft.launchwrapper.IClassTransformer;

public final class ItemStackTransformer implements IClassTransformer {
    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        return bytes;
    }
}
