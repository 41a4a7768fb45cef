// Stand-in for FML 1.7.10's cpw.mods.fml.common.asm.transformers.AccessTransformer: the stand-in classes need no rewriting, so bytes pass unchanged.
package cpw.mods.fml.common.asm.transformers;

import net.minecraft.launchwrapper.IClassTransformer;

public class AccessTransformer implements IClassTransformer {
    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        return bytes;
    }
}
