// Stand-in for FML 1.7.10's cpw.mods.fml.common.FMLModContainer: an @Mod instance and its @Mod.EventHandler methods.
package cpw.mods.fml.common;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class FMLModContainer implements ModContainer {
    private final Mod info;
    private final Object mod;
    private final File source;

    FMLModContainer(Class<?> type, File source) throws Exception {
        this.info = type.getAnnotation(Mod.class);
        this.mod = type.newInstance();
        this.source = source;
        // FML's proxy injection: each @SidedProxy field gets an instance of its side's class.
        for (Field field : type.getDeclaredFields()) {
            SidedProxy proxy = field.getAnnotation(SidedProxy.class);
            if (proxy == null) continue;
            // modId is not read here; FML skips a field whose modId names another mod.
            String name = FMLCommonHandler.instance().getSide().isClient() ? proxy.clientSide() : proxy.serverSide();
            field.setAccessible(true);
            field.set(null, Class.forName(name, true, type.getClassLoader()).newInstance());
        }
    }

    @Override public String getModId() { return info.modid(); }
    @Override public Object getMod() { return mod; }
    @Override public String getVersion() { return info.version(); }
    @Override public File getSource() { return source; }

    void handle(Object event) throws Exception {
        for (Method method : mod.getClass().getDeclaredMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (method.isAnnotationPresent(Mod.EventHandler.class) && parameters.length == 1
                    && parameters[0] == event.getClass()) {
                method.setAccessible(true);
                method.invoke(mod, event);
            }
        }
    }
}
