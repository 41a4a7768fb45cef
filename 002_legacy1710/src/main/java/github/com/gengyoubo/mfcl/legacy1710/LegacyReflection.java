package github.com.gengyoubo.mfcl.legacy1710;

import java.lang.invoke.MethodType;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

/** Reflection helpers that can still reach Field.modifiers on modern JDKs. */
public final class LegacyReflection {
    private LegacyReflection() {
    }

    /**
     * The normal lookup is tried first. Only Field.modifiers gets the fallback, because newer JDKs
     * hide it from getDeclaredField.
     */
    public static Field declaredField(Class<?> owner, String name) throws NoSuchFieldException {
        try {
            return owner.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            if (owner == Field.class && name.equals("modifiers")) {
                try {
                    // With the trusted lookup, getDeclaredFields0(false) returns the unfiltered
                    // field list.
                    Field[] fields = (Field[])ModernEnumSupport.trustedLookup()
                            .findVirtual(Class.class, "getDeclaredFields0", MethodType.methodType(Field[].class, boolean.class))
                            .invokeWithArguments(owner, false);
                    for (Field field : fields) {
                        if (field.getName().equals(name)) {
                            return field;
                        }
                    }
                } catch (Throwable failure) {
                    // A fallback failure is attached as the cause of the original exception. If
                    // the field is simply absent, that exception is rethrown with no cause.
                    e.initCause(failure);
                }
            }
            throw e;
        }
    }

    /**
     * Only Field.modifiers goes through setAccessible0. Every other object uses the usual
     * setAccessible checks.
     */
    public static void accessible(AccessibleObject object, boolean enabled) {
        if (object instanceof Field && ((Field)object).getDeclaringClass() == Field.class && ((Field)object).getName().equals("modifiers")) {
            try {
                ModernEnumSupport.trustedLookup()
                        .findVirtual(AccessibleObject.class, "setAccessible0", MethodType.methodType(boolean.class, boolean.class))
                        .invokeWithArguments(object, enabled);
                return;
            } catch (Throwable e) {
                throw new IllegalStateException("Cannot expose legacy Field.modifiers", e);
            }
        }
        object.setAccessible(enabled);
    }
}
