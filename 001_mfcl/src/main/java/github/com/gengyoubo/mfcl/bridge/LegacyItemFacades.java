/*
 * Uses ASM at run time to build a public final subclass of Item under a fixed internal name. Its
 * constructor takes a name and two ints. Its name method ignores the stack argument and returns
 * the stored name. The finished bytes go to the loader's defineLegacyClass method, found by
 * reflection. The loader passed in must declare that public method, or define fails.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.List;

import org.objectweb.asm.ClassWriter;

/// Generates a real `Item` subclass whose display name is fixed by its
/// constructor and kept in a private final field.
final class LegacyItemFacades {
    static Class<?> define(ClassLoader loader) throws Exception {
        var name = "github/com/gengyoubo/mfcl/legacy1710/HostItemFacade";
        // With COMPUTE_MAXS, ASM works out the stack and local sizes itself, so the values given
        // to visitMaxs below are ignored.
        var writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(org.objectweb.asm.Opcodes.V1_8, org.objectweb.asm.Opcodes.ACC_PUBLIC | org.objectweb.asm.Opcodes.ACC_FINAL,
                name, null, "net/minecraft/item/Item", null);
        writer.visitField(org.objectweb.asm.Opcodes.ACC_PRIVATE | org.objectweb.asm.Opcodes.ACC_FINAL,
                "displayName", "Ljava/lang/String;", null, null).visitEnd();

        var constructor = writer.visitMethod(org.objectweb.asm.Opcodes.ACC_PUBLIC,
                "<init>", "(Ljava/lang/String;II)V", null, null);
        constructor.visitCode();
        // The no-argument Item constructor must run on this before the field store that follows,
        // or the class fails verification.
        constructor.visitVarInsn(org.objectweb.asm.Opcodes.ALOAD, 0);
        constructor.visitMethodInsn(org.objectweb.asm.Opcodes.INVOKESPECIAL,
                "net/minecraft/item/Item", "<init>", "()V", false);
        constructor.visitVarInsn(org.objectweb.asm.Opcodes.ALOAD, 0);
        constructor.visitVarInsn(org.objectweb.asm.Opcodes.ALOAD, 1);
        constructor.visitFieldInsn(org.objectweb.asm.Opcodes.PUTFIELD,
                name, "displayName", "Ljava/lang/String;");
        // Pass the two int constructor arguments to their Item setters.
        for (var setter : List.of(
                new String[]{"func_77625_d", "2"},
                new String[]{"func_77656_e", "3"})) {
            constructor.visitVarInsn(org.objectweb.asm.Opcodes.ALOAD, 0);
            // Local slot 0 is this, 1 is the name, and 2 and 3 are the ints. So the first int goes
            // to func_77625_d and the second to func_77656_e.
            constructor.visitVarInsn(org.objectweb.asm.Opcodes.ILOAD, Integer.parseInt(setter[1]));
            constructor.visitMethodInsn(org.objectweb.asm.Opcodes.INVOKEVIRTUAL,
                    "net/minecraft/item/Item", setter[0],
                    "(I)Lnet/minecraft/item/Item;", false);
            // Each setter returns an Item, which is discarded to keep the stack balanced.
            constructor.visitInsn(org.objectweb.asm.Opcodes.POP);
        }
        constructor.visitInsn(org.objectweb.asm.Opcodes.RETURN);
        constructor.visitMaxs(2, 4);
        constructor.visitEnd();

        // Overrides func_77653_i, which takes an ItemStack, so every stack of this item reports
        // the constructor's name.
        var displayName = writer.visitMethod(org.objectweb.asm.Opcodes.ACC_PUBLIC,
                "func_77653_i", "(Lnet/minecraft/item/ItemStack;)Ljava/lang/String;",
                null, null);
        displayName.visitCode();
        displayName.visitVarInsn(org.objectweb.asm.Opcodes.ALOAD, 0);
        displayName.visitFieldInsn(org.objectweb.asm.Opcodes.GETFIELD,
                name, "displayName", "Ljava/lang/String;");
        displayName.visitInsn(org.objectweb.asm.Opcodes.ARETURN);
        displayName.visitMaxs(1, 2);
        displayName.visitEnd();
        writer.visitEnd();
        var bytes = writer.toByteArray();
        // The class is defined under the dotted binary form of the internal name, covering the
        // whole byte array from offset 0.
        return (Class<?>) loader.getClass().getMethod("defineLegacyClass", String.class,
                byte[].class, int.class, int.class)
                .invoke(loader, name.replace('/', '.'), bytes, 0, bytes.length);
    }
}
