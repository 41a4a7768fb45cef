package github.com.gengyoubo.mfcl.legacy1710;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Unsafe-backed helpers for editing enum internals and obtaining a trusted lookup. */
public final class ModernEnumSupport {
    /**
     * Unsafe is reached only by reflection on its name. Every call goes through unsafe().
     */
    private static final Object UNSAFE;
    private static final Class<?> UNSAFE_TYPE;
    static {
        try {
            UNSAFE_TYPE = Class.forName("sun.misc.Unsafe");
            Field f = UNSAFE_TYPE.getDeclaredField("theUnsafe"); f.setAccessible(true); UNSAFE = f.get(null);
        } catch (Exception e) { throw new ExceptionInInitializerError(e); }
    }
    private static Object unsafe(String method, Class<?>[] types, Object... args) throws Exception {
        return UNSAFE_TYPE.getMethod(method, types).invoke(UNSAFE, args);
    }
    private static long offset(Field f) throws Exception {
        return (Long)unsafe(Modifier.isStatic(f.getModifiers()) ? "staticFieldOffset" : "objectFieldOffset", new Class[]{Field.class}, f);
    }
    public static void setFailsafeFieldValue(Field f, Object target, Object value) throws Exception {
        // Static fields are written at their static base, and instance fields inside target.
        Object base = Modifier.isStatic(f.getModifiers()) ? unsafe("staticFieldBase", new Class[]{Field.class}, f) : target;
        // For example, an int field gives "Int", which calls putIntVolatile(Object, long, int).
        // Reference fields use putObjectVolatile. Final modifiers are bypassed.
        String suffix = f.getType().isPrimitive() ? f.getType().getSimpleName() : "Object";
        suffix = Character.toUpperCase(suffix.charAt(0)) + suffix.substring(1);
        unsafe("put" + suffix + "Volatile", new Class[]{Object.class, long.class, f.getType().isPrimitive() ? f.getType() : Object.class}, base, offset(f), value);
    }
    public static void cleanEnumCache(Class<?> enumClass) throws Exception {
        // Clearing the two cached constant tables on the enum's Class forces them to be rebuilt
        // from the current constants.
        for (String name : Arrays.asList("enumConstants", "enumConstantDirectory")) setFailsafeFieldValue(Class.class.getDeclaredField(name), enumClass, null);
    }
    public static Enum<?> makeEnum(Class<?> enumClass, String value, int ordinal,
            Class<?>[] additionalParameters, Object[] additionalValues) throws Exception {
        // Enum constructors take a leading name String and an ordinal int. For example, additional
        // {int.class} gives (String, int, int). The new constant is not added to the values array.
        Class<?>[] params = new Class[additionalParameters.length + 2];
        params[0] = String.class; params[1] = int.class;
        System.arraycopy(additionalParameters, 0, params, 2, additionalParameters.length);
        List<Object> values = new ArrayList<>(); values.add(value); values.add(ordinal); values.addAll(Arrays.asList(additionalValues));
        MethodHandles.Lookup lookup = trustedLookup();
        try {
            return (Enum<?>)lookup.unreflectConstructor(enumClass.getDeclaredConstructor(params)).invokeWithArguments(values);
        } catch (Throwable t) {
            throw new Exception("Cannot construct legacy enum " + enumClass.getName() + "." + value, t);
        }
    }
    /**
     * Reads the static IMPL_LOOKUP field through Unsafe, giving a lookup with full privileges over
     * any class.
     */
    public static MethodHandles.Lookup trustedLookup() throws Exception {
        Field impl = MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
        Object base = unsafe("staticFieldBase", new Class[]{Field.class}, impl);
        return (MethodHandles.Lookup)unsafe("getObject", new Class[]{Object.class, long.class}, base, offset(impl));
    }
}
