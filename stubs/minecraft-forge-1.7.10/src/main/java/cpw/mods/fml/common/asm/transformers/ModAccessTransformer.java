// Stand-in for FML 1.7.10's cpw.mods.fml.common.asm.transformers.ModAccessTransformer: takes the mod jars; their access transformers are not applied.
package cpw.mods.fml.common.asm.transformers;

import java.util.jar.JarFile;

public final class ModAccessTransformer extends AccessTransformer {
    public static void addJar(JarFile jar) {}
}
