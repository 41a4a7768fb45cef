/*
 * Patches the bytecode of a fixed set of eight FML, Forge and Minecraft classes as launchwrapper
 * loads them, and hands every other class back untouched. Each matching class is parsed into an
 * ASM tree and its methods are walked once. Depending on class and method name, a body is emptied,
 * forwarded to static helpers in ModernEnumSupport or LegacyHostRegistry, or edited in place. For
 * the Item, Block and GameData lookup methods, a new wrapper takes over the original name and
 * descriptor and forwards to LegacyHostRegistry. Wrappers are collected during the walk and
 * appended afterwards, and then the tree is written back to bytes.
 */
package github.com.gengyoubo.mfcl.legacy1710;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Rewrites selected FML, Forge and Minecraft classes so they run on a modern Java runtime. */
public final class ModernJavaTransformer implements IClassTransformer {
    /**
     * All matching is done on name; transformedName is never read.
     */
    @Override public byte[] transform(String name, String transformedName, byte[] bytes) {
        // There is nothing to parse when no bytes are supplied, so null is passed straight back.
        if (bytes == null) {
            return null;
        }
        // Any class outside these eight is returned as the same array, without being parsed or
        // rewritten.
        if (!name.equals("cpw.mods.fml.common.Loader")
                && !name.equals("net.minecraftforge.common.util.EnumHelper")
                && !name.equals("cpw.mods.fml.common.registry.ObjectHolderRef")
                && !name.equals("cpw.mods.fml.common.discovery.ModDiscoverer")
                && !name.equals("net.minecraftforge.common.ForgeVersion")
                && !name.equals("cpw.mods.fml.common.registry.GameData")
                && !name.equals("net.minecraft.item.Item")
                && !name.equals("net.minecraft.block.Block")) {
            return bytes;
        }
        ClassNode node = new ClassNode();
        // Flags 0 keep debug info and existing frames in the tree, so untouched methods are
        // written back as they were read.
        new ClassReader(bytes).accept(node, 0);
        // Wrappers are gathered here and added after the loop, because adding to node.methods
        // while iterating it would throw ConcurrentModificationException.
        List<MethodNode> wrappers = new ArrayList<MethodNode>();
        for (MethodNode method : node.methods) {
            // Names the LegacyHostRegistry method to forward to; it stays null for methods that
            // get no wrapper.
            String bridge = null;
            if (name.equals("net.minecraft.item.Item")) {
                if (method.name.equals("func_150891_b")) bridge = "itemId";
                if (method.name.equals("func_150899_d")) bridge = "itemById";
                if (method.name.equals("func_150898_a")) bridge = "itemFromBlock";
            } else if (name.equals("net.minecraft.block.Block")) {
                if (method.name.equals("func_149682_b")) bridge = "blockId";
                if (method.name.equals("func_149729_e")) bridge = "blockById";
            } else if (name.equals("cpw.mods.fml.common.registry.GameData")
                    && method.name.equals("getUniqueName")) {
                // getUniqueName overloads are told apart by their first parameter: the Item one
                // forwards to uniqueItemName, and every other overload forwards to
                // uniqueBlockName.
                bridge = method.desc.startsWith("(Lnet/minecraft/item/Item;")
                        ? "uniqueItemName" : "uniqueBlockName";
            }
            if (bridge != null) {
                // Copies access, name, descriptor and generic signature but declares no
                // exceptions, so existing callers bind to the wrapper unchanged.
                MethodNode wrapper = new MethodNode(method.access, method.name, method.desc,
                        method.signature, null);
                // Only the first parameter is used, and it is loaded from slot 0, so the wrapper
                // relies on the method being static with one argument.
                Type argument = Type.getArgumentTypes(method.desc)[0];
                Type result = Type.getReturnType(method.desc);
                // Pushes the owning class as a Class constant, which becomes the first argument of
                // the bridge call.
                wrapper.instructions.add(new LdcInsnNode(Type.getObjectType(node.name)));
                wrapper.instructions.add(new VarInsnNode(argument.getOpcode(Opcodes.ILOAD), 0));
                // The bridge descriptor widens every non-int type to Object, e.g. a method taking
                // an object and returning int calls (Ljava/lang/Class;Ljava/lang/Object;)I, while
                // one taking an int and returning an object calls
                // (Ljava/lang/Class;I)Ljava/lang/Object;.
                wrapper.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                        "github/com/gengyoubo/mfcl/bridge/LegacyHostRegistry", bridge,
                        "(Ljava/lang/Class;" + (argument.getSort() == Type.INT ? "I" : "Ljava/lang/Object;") + ")"
                                + (result.getSort() == Type.INT ? "I" : "Ljava/lang/Object;"), false));
                // The Object returned by the bridge is cast back to the declared return type, so
                // the wrapper still matches its original descriptor.
                if (result.getSort() == Type.OBJECT) {
                    wrapper.instructions.add(new TypeInsnNode(Opcodes.CHECKCAST, result.getInternalName()));
                }
                // The return opcode is taken from the return type: IRETURN for int, ARETURN for an
                // object.
                wrapper.instructions.add(new InsnNode(result.getOpcode(Opcodes.IRETURN)));
                // The wrapper takes over the canonical name and forwards to LegacyHostRegistry;
                // the original body is kept under a prefixed name.
                method.name = "mfcl$original$" + method.name;
                wrappers.add(wrapper);
            }
            // Run the registration seal check at the start of each registration.
            if (name.equals("cpw.mods.fml.common.registry.GameData")
                    && (method.name.equals("registerItem") || method.name.equals("registerBlock"))) {
                method.instructions.insert(new MethodInsnNode(Opcodes.INVOKESTATIC,
                        "github/com/gengyoubo/mfcl/legacy1710/LegacyRegistrationSeal", "check", "()V", false));
            }
            if (name.equals("net.minecraftforge.common.ForgeVersion")
                    && method.name.equals("startVersionCheck")) {
                // The body becomes a bare return; try/catch entries and local variable ranges are
                // dropped as well, since they would point at labels that no longer exist.
                method.instructions.clear();
                method.tryCatchBlocks.clear();
                if (method.localVariables != null) method.localVariables.clear();
                method.instructions.add(new InsnNode(Opcodes.RETURN));
            }
            if (name.equals("cpw.mods.fml.common.discovery.ModDiscoverer")
                    && method.name.equals("findClasspathMods")) {
                // findClasspathMods is emptied the same way, so calling it does nothing.
                method.instructions.clear();
                method.tryCatchBlocks.clear();
                if (method.localVariables != null) method.localVariables.clear();
                method.instructions.add(new InsnNode(Opcodes.RETURN));
            }
            if (name.equals("cpw.mods.fml.common.Loader") && method.name.equals("identifyMods")) {
                // Iterates over a snapshot array so that instructions can be replaced in the live
                // list during the loop.
                for (AbstractInsnNode insn : method.instructions.toArray()) {
                    if (insn instanceof MethodInsnNode) {
                        MethodInsnNode call = (MethodInsnNode) insn;
                        if (call.owner.equals("java/io/File") && call.name.equals("isDirectory")) {
                            // Every File.isDirectory() check here now yields false.
                            method.instructions.insertBefore(call, new InsnNode(Opcodes.POP));
                            // POP discards the File receiver already on the stack, and ICONST_0
                            // takes the call's place, so the stack keeps the same shape with a
                            // false result.
                            method.instructions.set(call, new InsnNode(Opcodes.ICONST_0));
                        }
                    }
                }
            }
            if (name.equals("cpw.mods.fml.common.registry.ObjectHolderRef")) {
                if (method.name.equals("makeWritable")) {
                    // makeWritable is reduced to a bare return.
                    method.instructions.clear();
                    method.tryCatchBlocks.clear();
                    if (method.localVariables != null) method.localVariables.clear();
                    method.instructions.add(new InsnNode(Opcodes.RETURN));
                } else if (method.name.equals("apply")) {
                    // Everything from the first instruction naming newFieldAccessor to the end of
                    // the body is removed; the instructions before it stay.
                    boolean tail = false;
                    for (AbstractInsnNode insn : method.instructions.toArray()) {
                        if (insn instanceof FieldInsnNode && ((FieldInsnNode) insn).name.equals("newFieldAccessor")) tail = true;
                        if (tail) method.instructions.remove(insn);
                    }
                    // If no such instruction exists, the layout is not the expected one, and the
                    // transform fails here instead of emitting a broken body.
                    if (!tail) throw new IllegalStateException("Unrecognized ObjectHolderRef layout");
                    method.tryCatchBlocks.clear();
                    if (method.localVariables != null) method.localVariables.clear();
                    // The new tail passes this.field, a null target and the value in local slot 1
                    // to ModernEnumSupport.setFailsafeFieldValue, then returns.
                    method.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    method.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, "field", "Ljava/lang/reflect/Field;"));
                    method.instructions.add(new InsnNode(Opcodes.ACONST_NULL));
                    method.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                        "github/com/gengyoubo/mfcl/legacy1710/ModernEnumSupport",
                        "setFailsafeFieldValue", "(Ljava/lang/reflect/Field;Ljava/lang/Object;Ljava/lang/Object;)V", false));
                    method.instructions.add(new InsnNode(Opcodes.RETURN));
                }
            }
            if (name.equals("cpw.mods.fml.common.Loader") && method.name.equals("initializeLoader")) {
                for (AbstractInsnNode insn : method.instructions.toArray()) {
                    // Every string constant equal to mods inside initializeLoader becomes
                    // mods/1.7.10.
                    if (insn instanceof LdcInsnNode && "mods".equals(((LdcInsnNode) insn).cst)) {
                        ((LdcInsnNode) insn).cst = "mods/1.7.10";
                    }
                }
            }
            // Everything below applies only to EnumHelper; any other class moves on to its next
            // method.
            if (!name.equals("net.minecraftforge.common.util.EnumHelper")) continue;
            if (method.name.equals("setup")) {
                method.instructions.clear();
                method.tryCatchBlocks.clear();
                if (method.localVariables != null) method.localVariables.clear();
                // setup now only stores true into the static isSetup flag and returns.
                method.instructions.add(new InsnNode(Opcodes.ICONST_1));
                method.instructions.add(new FieldInsnNode(Opcodes.PUTSTATIC, node.name, "isSetup", "Z"));
                method.instructions.add(new InsnNode(Opcodes.RETURN));
            } else if (method.name.equals("makeEnum") || method.name.equals("setFailsafeFieldValue")
                    || method.name.equals("cleanEnumCache")) {
                method.instructions.clear();
                method.tryCatchBlocks.clear();
                if (method.localVariables != null) method.localVariables.clear();
                // Arguments are reloaded by adding up slot sizes: for (JLjava/lang/Object;) the
                // long loads from slot 0 and the object from slot 2, because long and double take
                // two slots.
                Type[] args = Type.getArgumentTypes(method.desc);
                int slot = 0;
                for (Type arg : args) {
                    method.instructions.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
                    slot += arg.getSize();
                }
                // Keeps the same name and descriptor, so ModernEnumSupport needs a matching static
                // method for each of makeEnum, setFailsafeFieldValue and cleanEnumCache.
                method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                    "github/com/gengyoubo/mfcl/legacy1710/ModernEnumSupport", method.name, method.desc, false));
                method.instructions.add(new InsnNode(Type.getReturnType(method.desc).getOpcode(Opcodes.IRETURN)));
            }
        }
        node.methods.addAll(wrappers);
        // COMPUTE_MAXS recomputes max stack and max locals, which the emptied and rewritten bodies
        // no longer match.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
