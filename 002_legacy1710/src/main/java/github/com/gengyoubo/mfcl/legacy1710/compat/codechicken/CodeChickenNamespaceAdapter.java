/*
 * Rewrites named CodeChicken classes with the ASM tree API. It points the ClassLoader and
 * "defineClass" constants in DelegatedTransformer's constructors at LegacyLaunchLoader and
 * defineLegacyClass, and it empties two remapper-loading methods. It also drops System.setOut and
 * System.setErr calls when adapt is given FMLRelaunchLog. Names it does not rewrite come back as
 * the same array, and rewritten classes are re-serialized with recomputed maxima.
 */
package github.com.gengyoubo.mfcl.legacy1710.compat.codechicken;

import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyBytecodeAdapter;
import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyLaunchLoader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class CodeChickenNamespaceAdapter implements LegacyBytecodeAdapter {

    @Override
    public boolean targets(String name) {
        return name.equals("codechicken.lib.asm.ObfMapping")
                || name.equals("codechicken.core.asm.MCPDeobfuscationTransformer")
                        || name.equals("codechicken.core.asm.DelegatedTransformer");
    }

    @Override
    public byte[] adapt(String name, byte[] bytes) {
        if (bytes == null) return null;
        boolean mappings = name.equals("codechicken.lib.asm.ObfMapping");
        boolean devRemapper = name.equals("codechicken.core.asm.MCPDeobfuscationTransformer");
        boolean logging = name.equals("cpw.mods.fml.relauncher.FMLRelaunchLog");
        boolean delegated = name.equals("codechicken.core.asm.DelegatedTransformer");
        // None of the four flags matched, so the bytes are returned without parsing.
        if (!mappings && !devRemapper && !logging && !delegated) {
            return bytes;
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        for (MethodNode method : node.methods) {
            if (delegated && method.name.equals("<init>")) {
                for (AbstractInsnNode insn : method.instructions.toArray()) {
                    if (insn instanceof LdcInsnNode) {
                        LdcInsnNode ldc = (LdcInsnNode) insn;
                        // Only LDC constants in constructors change: a ClassLoader class literal
                        // and the exact string "defineClass".
                        if (Type.getType(ClassLoader.class).equals(ldc.cst)) {
                            ldc.cst = Type.getType(LegacyLaunchLoader.class);
                        }
                        if ("defineClass".equals(ldc.cst)) {
                            ldc.cst = "defineLegacyClass";
                        }
                    }
                }
            }
            // Precedence groups this as (mappings and loadMCPRemapper) or (devRemapper and load).
            // The body becomes a lone RETURN, which suits only void methods. Handlers and
            // local-variable entries are cleared because they refer to labels removed with the
            // instructions.
            if (mappings && method.name.equals("loadMCPRemapper")
                    || devRemapper && method.name.equals("load")) {
                method.instructions.clear();
                method.tryCatchBlocks.clear();
                if (method.localVariables != null) {
                    method.localVariables.clear();
                }
                method.instructions.add(new InsnNode(Opcodes.RETURN));
            }
            if (logging) {
                for (AbstractInsnNode insn : method.instructions.toArray()) {
                    if (insn instanceof MethodInsnNode) {
                        MethodInsnNode call = (MethodInsnNode) insn;
                        if (call.owner.equals("java/lang/System")
                                && (call.name.equals("setOut") || call.name.equals("setErr"))) {
                            // setOut and setErr are static, take one PrintStream and return void,
                            // so POP consumes the argument and leaves the stack as the call would;
                            // the stream is never installed.
                            method.instructions.set(call, new InsnNode(Opcodes.POP));
                        }
                    }
                }
            }
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
