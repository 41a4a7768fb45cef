/*
 * Rewrites class bytecode so that virtual calls to Class.getDeclaredField(String), and calls to
 * setAccessible(boolean) on AccessibleObject, Field, Method or Constructor, become static calls
 * into LegacyReflection. Those helpers take the receiver as their first argument. Each method
 * streams from a ClassReader, through a wrapping visitor, into a ClassWriter, and a shared
 * one-element flag records whether any call was swapped.
 */
package github.com.gengyoubo.mfcl.legacy1710;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** Points legacy Class.getDeclaredField and setAccessible calls at the LegacyReflection helpers. */
public final class LegacyReflectionTransformer implements IClassTransformer {
    private static final String HELPER = "github/com/gengyoubo/mfcl/legacy1710/LegacyReflection";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ClassReader reader = new ClassReader(bytes);
        // Built from the reader so it reuses the input's constant pool. Flag 0 asks ASM to compute
        // neither frames nor max stack, and no swap changes either.
        ClassWriter writer = new ClassWriter(reader, 0);
        // A one-element array, because the anonymous visitors can capture only effectively final
        // locals yet must set this flag.
        final boolean[] changed = {false};
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String method, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, method, descriptor, signature, exceptions)) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String called, String desc, boolean itf) {
                        if (opcode == Opcodes.INVOKEVIRTUAL && owner.equals("java/lang/Class")
                                && called.equals("getDeclaredField") && desc.equals("(Ljava/lang/String;)Ljava/lang/reflect/Field;")) {
                            changed[0] = true;
                            // The Class receiver and the name already on the stack become the
                            // helper's two arguments, and one Field is left on the stack as
                            // before.
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, HELPER, "declaredField",
                                    "(Ljava/lang/Class;Ljava/lang/String;)Ljava/lang/reflect/Field;", false);
                        } else if (opcode == Opcodes.INVOKEVIRTUAL && called.equals("setAccessible") && desc.equals("(Z)V")
                                && (owner.equals("java/lang/reflect/AccessibleObject") || owner.equals("java/lang/reflect/Field")
                                || owner.equals("java/lang/reflect/Method") || owner.equals("java/lang/reflect/Constructor"))) {
                            changed[0] = true;
                            // The member and the boolean on the stack become the helper's
                            // arguments. A call whose owner is not one of the four listed classes
                            // is left alone.
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, HELPER, "accessible",
                                    "(Ljava/lang/reflect/AccessibleObject;Z)V", false);
                        } else {
                            super.visitMethodInsn(opcode, owner, called, desc, itf);
                        }
                    }
                };
            }
        }, 0);
        // A class with no swapped call keeps the input array unchanged.
        return changed[0] ? writer.toByteArray() : bytes;
    }
}
