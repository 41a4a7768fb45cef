// Stand-in for FML 1.7.10's cpw.mods.fml.common.asm.transformers.deobf.FMLDeobfuscatingRemapper: the name maps the runtime resets.
package cpw.mods.fml.common.asm.transformers.deobf;

import java.util.Map;

public final class FMLDeobfuscatingRemapper {
    public static final FMLDeobfuscatingRemapper INSTANCE = new FMLDeobfuscatingRemapper();
    private Map<?, ?> rawFieldMaps;
    private Map<?, ?> rawMethodMaps;
    private Map<?, ?> fieldNameMaps;
    private Map<?, ?> methodNameMaps;
}
