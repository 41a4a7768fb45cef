/*
 * Replaces the body of Thaumcraft's Utils.setBiomeAt(World, int, int, BiomeGenBase) with one call
 * to the bridge method LegacyWorlds.setBiome, passing the same four arguments; every other method
 * is copied unchanged. The new body reads the World from slot 0, so the method is expected to be
 * static.
 */
package github.com.gengyoubo.mfcl.legacy1710.compat.thaumcraft;

import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyBytecodeAdapter;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class ThaumcraftBiomeAdapter implements LegacyBytecodeAdapter {

    @Override
    public boolean targets(String name) {
        return name.equals("thaumcraft.common.lib.utils.Utils");
    }

    @Override
    public byte[] adapt(String name, byte[] bytes) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM5, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String method, String descriptor, String signature, String[] exceptions) {
                // The replacement is emitted into the writer's visitor for the same access flags,
                // name and descriptor.
                MethodVisitor out = super.visitMethod(access, method, descriptor, signature, exceptions);
                if (method.equals("setBiomeAt") && descriptor.equals("(Lnet/minecraft/world/World;IILnet/minecraft/world/biome/BiomeGenBase;)V")) {
                    out.visitCode();
                    out.visitVarInsn(Opcodes.ALOAD, 0);
                    out.visitVarInsn(Opcodes.ILOAD, 1);
                    out.visitVarInsn(Opcodes.ILOAD, 2);
                    out.visitVarInsn(Opcodes.ALOAD, 3);
                    out.visitMethodInsn(Opcodes.INVOKESTATIC, "github/com/gengyoubo/mfcl/bridge/LegacyWorlds", "setBiome", "(Ljava/lang/Object;IILjava/lang/Object;)V", false);
                    out.visitInsn(Opcodes.RETURN);
                    out.visitMaxs(0, 0);
                    out.visitEnd();
                    // Returning null makes the reader skip the original code and annotations of
                    // this method. COMPUTE_MAXS replaces the zeros given to visitMaxs with
                    // computed sizes.
                    return null;
                }
                return out;
            }
        }, 0);
        return writer.toByteArray();
    }
}
