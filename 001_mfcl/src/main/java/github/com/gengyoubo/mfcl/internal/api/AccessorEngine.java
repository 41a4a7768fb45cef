/*
 * Builds proxy objects that implement a public interface annotated with LegacyType and turn each
 * abstract interface method into a reflective call on a method, constructor or field of a class
 * that the isolated runtime's loader loads. bind checks the contract and its receiver, then uses
 * resolve to turn each abstract method into a Binding. It checks parameter and return types
 * against the legacy descriptor types before it creates any proxy, so a bad contract fails at bind
 * time rather than at the first call. At call time, Handler runs each call through runtime.call:
 * it converts the arguments with runtime.argument, runs the Binding, and converts the result with
 * runtime.result, passing along guards gathered from the receiver and the arguments.
 */
package github.com.gengyoubo.mfcl.internal.api;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.mla.LegacyConstructor;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class AccessorEngine {
    /**
     * The reflective action a Binding performs; it receives arguments already converted to the
     * legacy descriptor types.
     */
    private interface Call {
        Object invoke(Object[] arguments) throws ReflectiveOperationException;
    }
    /**
     * parameters and result are the legacy-side types taken from the descriptor (for constructors,
     * result is the owner class); bind checks them against the interface signature, and Handler
     * converts arguments to them.
     */
    private record Binding(Class<?>[] parameters, Class<?> result, Call call) {}

    private final LegacyApiRuntime runtime;

    AccessorEngine(LegacyApiRuntime runtime) {
        this.runtime = runtime;
    }

    <T> T bind(Class<T> contract, LegacyObject receiver) throws Exception {
        // The annotation value names the target class and may use slashes, so "a/b/C" is loaded as
        // "a.b.C" on the next lines.
        LegacyType typeContract = contract.getAnnotation(LegacyType.class);
        if (!contract.isInterface()
                || !Modifier.isPublic(contract.getModifiers())
                || typeContract == null) {
            throw new IllegalArgumentException("Expected a public @LegacyType interface: " + contract.getName());
        }
        Class<?> owner = runtime.loader().loadClass(typeContract.value().replace('/', '.'));
        if (!runtime.owns(owner)) {
            throw new IllegalArgumentException("Target must belong to the isolated runtime: " + owner.getName());
        }
        // A null receiver is accepted, giving a null target; constructors and static members still
        // bind, but checkStatic rejects instance members with "Instance member requires a
        // receiver".
        Object target = receiver == null ? null : runtime.raw(receiver);
        if (target != null && !owner.isInstance(target)) {
            throw new IllegalArgumentException("Wrong receiver for " + owner.getName());
        }
        Map<Method, Binding> bindings = new HashMap<>();
        // getMethods also returns inherited interface methods; static, default and Object-declared
        // methods get no Binding, and Handler runs default methods through invokeDefault instead.
        for (Method method : contract.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                    || method.isDefault()
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            Binding binding = resolve(owner, target, method);
            // The descriptor and the interface method must have the same arity before the types
            // are compared position by position.
            if (method.getParameterCount() != binding.parameters.length) {
                throw new IllegalArgumentException("Parameter count: " + method);
            }
            for (int i = 0; i < binding.parameters.length; i++) {
                compatibleParameter(method.getParameterTypes()[i], binding.parameters[i]);
            }
            compatibleReturn(method.getReturnType(), binding.result);
            bindings.put(method, binding);
        }
        // Handler keeps the wrapped receiver, while the unwrapped target is already captured
        // inside each Binding's lambda.
        InvocationHandler handler = new Handler(owner, receiver, bindings);
        return contract.cast(Proxy.newProxyInstance(
                contract.getClassLoader(), new Class<?>[] {contract}, handler));
    }

    /**
     * Dispatches proxy calls using the Binding map that bind built; the map is never modified
     * after construction.
     */
    final class Handler implements InvocationHandler {
        private final Class<?> owner;

        private final LegacyObject receiver;
        private final Map<Method, Binding> bindings;

        Handler(Class<?> owner, LegacyObject receiver, Map<Method, Binding> bindings) {
            this.owner = owner;
            this.receiver = receiver;
            this.bindings = bindings;
        }

        /**
         * Gives back the receiver passed to bind, or null when the proxy was bound without one.
         */
        LegacyObject reference() {
            return this.receiver;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // equals, hashCode and toString are answered locally with identity semantics, so two
            // proxies over the same receiver are not equal.
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "toString" -> "MLA[" + owner.getName() + "]";
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    default -> throw new IllegalStateException(method.toString());
                };
            }
            // Every other call runs inside runtime.call, tagged "MLA_INVOKE" with a key such as
            // "a.b.C#getName".
            return runtime.call("MLA_INVOKE", owner.getName() + "#" + method.getName(), () -> {
                if (receiver != null) {
                    // The unwrapped value is thrown away; the bound lambdas keep using the target
                    // captured in bind.
                    runtime.raw(receiver);
                }
                // Checked throwables from a default method are wrapped in IllegalStateException;
                // Errors and RuntimeExceptions pass through unchanged.
                if (method.isDefault()) {
                    try {
                        return InvocationHandler.invokeDefault(proxy, method,
                                args == null ? new Object[0] : args);
                    } catch (Error | RuntimeException failure) {
                        throw failure;
                    } catch (Throwable failure) {
                        throw new IllegalStateException("Accessor default method failed", failure);
                    }
                }
                Binding binding = bindings.get(method);
                // A reflective call with no arguments may arrive with args == null, so it is
                // turned into an empty array.
                Object[] values = args == null ? new Object[0] : args;
                Object[] oldArgs = new Object[values.length];
                // Guards are gathered from the receiver and from every raw argument before
                // conversion, then handed to runtime.result along with the value.
                ArrayList<LegacyApiRuntime.Guard> guards = new ArrayList<>();
                runtime.collectGuards(receiver, guards);
                for (int i = 0; i < values.length; i++) {
                    runtime.collectGuards(values[i], guards);
                    oldArgs[i] = runtime.argument(values[i], binding.parameters[i]);
                }
                Object result = binding.call.invoke(oldArgs);
                // The result is converted to the interface's declared return type, not to
                // binding.result.
                return runtime.result(result, method.getReturnType(), guards);
            });
        }
    }

    /**
     * Exactly one of LegacyMethod, LegacyField or LegacyConstructor picks the branch; none or two
     * of them fails.
     */
    private Binding resolve(Class<?> owner, Object target, Method method) throws Exception {
        LegacyMethod methodRef = method.getAnnotation(LegacyMethod.class);
        LegacyField fieldRef = method.getAnnotation(LegacyField.class);
        LegacyConstructor constructorRef = method.getAnnotation(LegacyConstructor.class);
        int references = (methodRef == null ? 0 : 1)
                + (fieldRef == null ? 0 : 1)
                + (constructorRef == null ? 0 : 1);
        if (references != 1) {
            throw new IllegalArgumentException("Expected exactly one MLA member annotation: " + method);
        }
        if (methodRef != null) {
            // An empty descriptor is inferred from the interface signature, for example int
            // size(String) becomes "(Ljava/lang/String;)I".
            String descriptor = methodRef.descriptor().isEmpty()
                    ? inferMethodDescriptor(method) : methodRef.descriptor();
            // The descriptor is parsed with the runtime loader, so L-types resolve to classes of
            // the isolated runtime.
            MethodType type = MethodType.fromMethodDescriptorString(descriptor, runtime.loader());
            Method legacy = findMethod(owner, methodRef.name(), type);
            checkStatic(legacy.getModifiers(), methodRef.isStatic(), target);
            if (!legacy.trySetAccessible()) throw new IllegalAccessException(legacy.toString());
            // target is null for static members, which Method.invoke ignores.
            return new Binding(type.parameterArray(), type.returnType(), args -> legacy.invoke(target, args));
        }
        if (constructorRef != null) {
            String descriptor = constructorRef.descriptor().isEmpty()
                    ? inferConstructorDescriptor(method) : constructorRef.descriptor();
            MethodType type = MethodType.fromMethodDescriptorString(descriptor, runtime.loader());
            if (type.returnType() != void.class) {
                throw new IllegalArgumentException("Constructor descriptor must end in V");
            }
            // Only constructors declared directly on owner are searched; superclass constructors
            // are not.
            Constructor<?> constructor = owner.getDeclaredConstructor(type.parameterArray());
            if (!constructor.trySetAccessible()) throw new IllegalAccessException(constructor.toString());
            return new Binding(type.parameterArray(), owner, constructor::newInstance);
        }
        String descriptor = fieldRef.descriptor().isEmpty()
                ? inferFieldDescriptor(method) : fieldRef.descriptor();
        // A field descriptor is wrapped as a method descriptor to reuse the parser, for example
        // "I" becomes "()I" and yields int.
        Class<?> type = MethodType.fromMethodDescriptorString("()" + descriptor, runtime.loader()).returnType();
        Field legacy = findField(owner, fieldRef.name());
        // The field type must equal the descriptor type exactly; a subtype or supertype is
        // rejected.
        if (legacy.getType() != type) {
            throw new NoSuchFieldException("Descriptor differs: " + legacy);
        }
        checkStatic(legacy.getModifiers(), fieldRef.isStatic(), target);
        if (!legacy.trySetAccessible()) throw new IllegalAccessException(legacy.toString());
        // A getter binds any field, final or not; its interface return type is checked later by
        // compatibleReturn in bind.
        if (method.getParameterCount() == 0) {
            return new Binding(new Class<?>[0], type, args -> legacy.get(target));
        }
        // A setter needs one parameter and a void return, and the field must not be final.
        if (method.getParameterCount() == 1
                && method.getReturnType() == void.class
                && !Modifier.isFinal(legacy.getModifiers())) {
            return new Binding(new Class<?>[] {type}, void.class, args -> {
                legacy.set(target, args[0]);
                return null;
            });
        }
        throw new IllegalArgumentException("Field setter must be (value)void and field must not be final: " + legacy);
    }

    private static String inferMethodDescriptor(Method method) {
        StringBuilder descriptor = new StringBuilder("(");
        for (Class<?> parameter : method.getParameterTypes()) {
            descriptor.append(infer(parameter, method));
        }
        return descriptor.append(')').append(infer(method.getReturnType(), method)).toString();
    }

    /**
     * The interface method's return type plays no part; the descriptor always ends in V.
     */
    private static String inferConstructorDescriptor(Method method) {
        StringBuilder descriptor = new StringBuilder("(");
        for (Class<?> parameter : method.getParameterTypes()) {
            descriptor.append(infer(parameter, method));
        }
        return descriptor.append(")V").toString();
    }

    /**
     * A getter takes its type from the return type, and a setter takes it from its single
     * parameter.
     */
    private static String inferFieldDescriptor(Method method) {
        if (method.getParameterCount() == 0) return infer(method.getReturnType(), method);
        if (method.getParameterCount() == 1 && method.getReturnType() == void.class) {
            return infer(method.getParameterTypes()[0], method);
        }
        throw new IllegalArgumentException("Field contract must be a getter or setter: " + method);
    }

    /**
     * Arrays recurse, so int[][] becomes "[[I"; a LegacyType interface with value "a.b.C" becomes
     * "La/b/C;"; any other class, LegacyObject included, needs an explicit descriptor.
     */
    private static String infer(Class<?> type, Method method) {
        if (type == void.class) return "V";
        if (type == boolean.class) return "Z";
        if (type == byte.class) return "B";
        if (type == char.class) return "C";
        if (type == short.class) return "S";
        if (type == int.class) return "I";
        if (type == long.class) return "J";
        if (type == float.class) return "F";
        if (type == double.class) return "D";
        if (type == String.class) return "Ljava/lang/String;";
        if (type.isArray()) return "[" + infer(type.getComponentType(), method);
        LegacyType contract = type.getAnnotation(LegacyType.class);
        if (type.isInterface() && contract != null) {
            return "L" + contract.value().replace('.', '/') + ";";
        }
        if (type == LegacyObject.class) {
            throw new IllegalArgumentException("Descriptor is required for LegacyObject in " + method);
        }
        throw new IllegalArgumentException("Descriptor is required for "
                + type.getTypeName() + " in " + method);
    }

    /**
     * A contract-typed parameter passes only when the legacy parameter type can hold the
     * contract's target class, since the argument given is an instance of that target.
     */
    private void compatibleParameter(Class<?> api, Class<?> old) {
        if (api.isArray() && old.isArray()) {
            compatibleParameter(api.getComponentType(), old.getComponentType());
            return;
        }
        Class<?> owner = contractTarget(api);
        if (owner != null) {
            if (!old.isPrimitive() && old.isAssignableFrom(owner)) return;
            throw new IllegalArgumentException("Unsafe legacy contract parameter "
                    + api.getTypeName() + "; descriptor type is " + old.getTypeName());
        }
        compatible(api, old);
    }

    /**
     * Returns are checked in the opposite direction: the legacy return type must be the contract's
     * target class or a subclass of it.
     */
    private void compatibleReturn(Class<?> api, Class<?> old) {
        if (api.isArray() && old.isArray()) {
            compatibleReturn(api.getComponentType(), old.getComponentType());
            return;
        }
        Class<?> owner = contractTarget(api);
        if (owner != null) {
            if (!old.isPrimitive() && owner.isAssignableFrom(old)) return;
            throw new IllegalArgumentException("Unsafe legacy contract return "
                    + api.getTypeName() + "; descriptor type is " + old.getTypeName());
        }
        compatible(api, old);
    }

    /**
     * Returns null for types that are not LegacyType interfaces, so the caller falls back to
     * compatible; a target that cannot be loaded, or that lies outside the runtime, fails.
     */
    private Class<?> contractTarget(Class<?> type) {
        if (!type.isInterface()) return null;
        LegacyType contract = type.getAnnotation(LegacyType.class);
        if (contract == null) return null;
        try {
            Class<?> owner = runtime.loader().loadClass(contract.value().replace('/', '.'));
            if (!runtime.owns(owner)) {
                throw new IllegalArgumentException("Contract target must belong to the isolated runtime: "
                        + contract.value());
            }
            return owner;
        } catch (ClassNotFoundException failure) {
            throw new IllegalArgumentException("Unknown legacy contract target: " + contract.value(), failure);
        }
    }

    /**
     * Walks the superclass chain and looks at declared methods first; the name, the exact return
     * type and the exact parameter types must all match.
     */
    private static Method findMethod(Class<?> owner, String name, MethodType type) throws NoSuchMethodException {
        for (Class<?> candidate = owner; candidate != null; candidate = candidate.getSuperclass()) {
            for (Method method : candidate.getDeclaredMethods()) {
                if (method.getName().equals(name)
                        && method.getReturnType() == type.returnType()
                        && Arrays.equals(method.getParameterTypes(), type.parameterArray())) {
                    return method;
                }
            }
            for (Class<?> interfaceClass : candidate.getInterfaces()) {
                try {
                    // Interfaces are searched depth-first; a miss throws NoSuchMethodException,
                    // which is caught so the search goes on.
                    return findMethod(interfaceClass, name, type);
                } catch (NoSuchMethodException ignored) {
                }
            }
        }
        throw new NoSuchMethodException(owner.getName() + "#" + name + type.descriptorString());
    }

    /**
     * Returns the first field with that name, walking up superclasses only; interface constants
     * are not searched.
     */
    private static Field findField(Class<?> owner, String name) throws NoSuchFieldException {
        for (Class<?> candidate = owner; candidate != null; candidate = candidate.getSuperclass()) {
            try {
                return candidate.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(owner.getName() + "#" + name);
    }

    /**
     * The declared static flag must match the member; instance members also need a non-null
     * target.
     */
    private static void checkStatic(int modifiers, boolean expected, Object target) {
        if (Modifier.isStatic(modifiers) != expected) {
            throw new IllegalArgumentException("Static/instance declaration differs");
        }
        if (!expected && target == null) {
            throw new IllegalArgumentException("Instance member requires a receiver");
        }
    }

    private static void compatible(Class<?> api, Class<?> old) {
        // Only identical primitives (void included) or String pass directly; for example, api
        // Object against old Object fails, while api LegacyObject against any reference type
        // passes.
        if (api != old || (!old.isPrimitive() && old != String.class)) {
            if (api == LegacyObject.class && !old.isPrimitive()) return;
            throw new IllegalArgumentException("Unsafe MLA type " + api.getTypeName()
                    + "; descriptor type is " + old.getTypeName()
                    + ". Use LegacyObject or a @LegacyType contract for legacy references.");
        }
    }
}
