package github.com.gengyoubo.mfcl.legacy1710;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Launchwrapper transformer that patches the listed client and Forge classes so they call the
 * bridge classes. Every other class is returned byte-for-byte unchanged.
 */
public final class GuiCaptureTransformer implements IClassTransformer {
    private static final String GUI_GRAPHICS = "github/com/gengyoubo/mfcl/bridge/LegacyGuiGraphics";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        // Only these exact names are parsed. A null byte array, meaning the class was not found,
        // is passed through. The endsWith checks below therefore only ever see names from this
        // list.
        if (bytes == null || !(name.equals("net.minecraft.client.gui.Gui")
                || name.equals("net.minecraft.client.gui.GuiScreen")
                || name.equals("net.minecraft.client.gui.FontRenderer")
                || name.equals("net.minecraft.client.renderer.entity.RenderItem")
                || name.equals("net.minecraft.client.renderer.texture.TextureManager")
                || name.equals("net.minecraft.client.Minecraft")
                || name.equals("net.minecraft.client.entity.AbstractClientPlayer")
                || name.equals("net.minecraft.entity.player.EntityPlayer")
                || name.equals("net.minecraft.client.entity.EntityPlayerSP")
                || name.equals("net.minecraft.client.entity.EntityClientPlayerMP")
                || name.equals("net.minecraft.entity.player.EntityPlayerMP")
                || name.equals("net.minecraft.client.gui.GuiButton")
                || name.equals("net.minecraft.client.gui.inventory.GuiContainer")
                || name.equals("net.minecraft.client.multiplayer.PlayerControllerMP")
                || name.equals("cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper")
                || name.equals("net.minecraft.client.audio.SoundHandler")
                || name.equals("net.minecraft.client.renderer.RenderHelper")
                || name.equals("net.minecraft.client.renderer.OpenGlHelper")
                || name.equals("cpw.mods.fml.common.eventhandler.EventBus"))) {
            return bytes;
        }
        ClassNode node = new ClassNode();
        // Parsing with flags 0 keeps the existing stack map frames. The writer below does not
        // recompute frames, so every injected jump target carries its own FrameNode.
        new ClassReader(bytes).accept(node, 0);
        for (MethodNode method : node.methods) {
            if (name.equals("cpw.mods.fml.common.eventhandler.EventBus")) {
                if (method.name.equals("post") && method.desc.equals("(Lcpw/mods/fml/common/eventhandler/Event;)Z")) {
                    InsnList posted = new InsnList();
                    posted.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    posted.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "github/com/gengyoubo/mfcl/bridge/LegacyDiagnostics", "posted", "(Ljava/lang/Object;)V", false));
                    // Inserted at the very start of post, so the hook sees the event in slot 1
                    // before any handler runs. The return value of post is left alone.
                    method.instructions.insert(posted);
                    try {
                        // This runs while the class is being transformed. Any reflective or
                        // linkage failure is ignored so that EventBus still loads.
                        Class.forName("github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics", true, getClass().getClassLoader()).getMethod("eventTrackingInstalled").invoke(null);
                    } catch (ReflectiveOperationException | LinkageError ignored) {
                    }
                }
                // EventBus methods never fall through to the body-replacing code further down.
                continue;
            }
            if (name.endsWith(".SimpleNetworkWrapper")) {
                String packets = "github/com/gengyoubo/mfcl/bridge/LegacyPackets";
                if (method.name.equals("<init>")) {
                    // toArray takes a snapshot, so inserting while looping is safe for iteration.
                    // A hook goes before every RETURN so each exit path of the constructor
                    // registers the channel. Slot 1 must be a reference argument.
                    for (AbstractInsnNode instruction : method.instructions.toArray()) {
                        if (instruction.getOpcode() != Opcodes.RETURN) continue;
                        InsnList register = new InsnList();
                        register.add(new VarInsnNode(Opcodes.ALOAD, 0));
                        register.add(new VarInsnNode(Opcodes.ALOAD, 1));
                        register.add(new MethodInsnNode(Opcodes.INVOKESTATIC, packets, "channel", "(Ljava/lang/Object;Ljava/lang/String;)V", false));
                        method.instructions.insertBefore(instruction, register);
                    }
                    continue;
                }
                // The hook receives the wrapper and slots 1 to 4, where slot 3 is an int. The
                // original registration body still runs afterwards.
                if (method.name.equals("registerMessage") && method.desc.startsWith("(Lcpw/mods/fml/common/network/simpleimpl/IMessageHandler;")) {
                    InsnList register = new InsnList();
                    register.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    register.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    register.add(new VarInsnNode(Opcodes.ALOAD, 2));
                    register.add(new VarInsnNode(Opcodes.ILOAD, 3));
                    register.add(new VarInsnNode(Opcodes.ALOAD, 4));
                    register.add(new MethodInsnNode(Opcodes.INVOKESTATIC, packets, "register", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Class;ILjava/lang/Object;)V", false));
                    method.instructions.insert(register);
                    continue;
                }
                // If the bridge returns true, the original send is skipped. If it returns false,
                // the original body runs. F_SAME holds because the stack is empty and the locals
                // are untouched at method entry.
                if (method.name.equals("sendToServer")) {
                    InsnList send = new InsnList();
                    LabelNode original = new LabelNode();
                    send.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    send.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    send.add(new MethodInsnNode(Opcodes.INVOKESTATIC, packets, "sendToServer", "(Ljava/lang/Object;Ljava/lang/Object;)Z", false));
                    send.add(new JumpInsnNode(Opcodes.IFEQ, original));
                    send.add(new InsnNode(Opcodes.RETURN));
                    send.add(original);
                    send.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
                    method.instructions.insert(send);
                } else if (method.name.equals("sendTo")) {
                    InsnList send = new InsnList();
                    LabelNode original = new LabelNode();
                    send.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    send.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    send.add(new VarInsnNode(Opcodes.ALOAD, 2));
                    send.add(new MethodInsnNode(Opcodes.INVOKESTATIC, packets, "sendTo", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Z", false));
                    send.add(new JumpInsnNode(Opcodes.IFEQ, original));
                    send.add(new InsnNode(Opcodes.RETURN));
                    send.add(original);
                    send.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
                    method.instructions.insert(send);
                }
                continue;
            }
            // Same skip pattern: a true result from sendButton suppresses the original method.
            if (name.endsWith(".PlayerControllerMP") && method.name.equals("func_78756_a")) {
                InsnList button = new InsnList();
                LabelNode original = new LabelNode();
                button.add(new VarInsnNode(Opcodes.ILOAD, 1));
                button.add(new VarInsnNode(Opcodes.ILOAD, 2));
                button.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "github/com/gengyoubo/mfcl/bridge/LegacyDeviceInput", "sendButton", "(II)Z", false));
                button.add(new JumpInsnNode(Opcodes.IFEQ, original));
                button.add(new InsnNode(Opcodes.RETURN));
                button.add(original);
                button.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
                method.instructions.insert(button);
                continue;
            }
            // While device input is active, the call goes straight to GuiScreen's version through
            // INVOKESPECIAL, bypassing GuiContainer's handling. Reusing the name and descriptor
            // assumes GuiScreen declares an identical void method taking three ints in slots 1 to
            // 3.
            if (name.endsWith(".GuiContainer") && (method.name.equals("func_73864_a") || method.name.equals("func_146286_b"))) {
                InsnList input = new InsnList();
                LabelNode original = new LabelNode();
                input.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "github/com/gengyoubo/mfcl/bridge/LegacyDeviceInput", "active", "()Z", false));
                input.add(new JumpInsnNode(Opcodes.IFEQ, original));
                input.add(new VarInsnNode(Opcodes.ALOAD, 0));
                load(input, Opcodes.ILOAD, 1, 3);
                input.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "net/minecraft/client/gui/GuiScreen", method.name, method.desc, false));
                input.add(new InsnNode(Opcodes.RETURN));
                input.add(original);
                input.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
                method.instructions.insert(input);
                continue;
            }
            // Observes the tooltip lines only. The original drawing code still runs.
            if (name.endsWith(".GuiScreen") && method.name.equals("drawHoveringText")
                    && method.desc.equals("(Ljava/util/List;IILnet/minecraft/client/gui/FontRenderer;)V")) {
                InsnList tooltip = new InsnList();
                tooltip.add(new VarInsnNode(Opcodes.ALOAD, 1));
                tooltip.add(new MethodInsnNode(Opcodes.INVOKESTATIC, GUI_GRAPHICS, "tooltip", "(Ljava/util/List;)V", false));
                method.instructions.insert(tooltip);
                continue;
            }
            // Applies to every listed class that declares a concrete func_145747_a. Abstract
            // declarations have no body to patch.
            if (method.name.equals("func_145747_a") && (method.access & Opcodes.ACC_ABSTRACT) == 0) {
                InsnList chat = new InsnList();
                LabelNode original = new LabelNode();
                chat.add(new VarInsnNode(Opcodes.ALOAD, 1));
                chat.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "github/com/gengyoubo/mfcl/bridge/LegacyBlockLogic", "chat", "(Ljava/lang/Object;)Z", false));
                chat.add(new JumpInsnNode(Opcodes.IFEQ, original));
                chat.add(new InsnNode(Opcodes.RETURN));
                chat.add(original);
                chat.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
                method.instructions.insert(chat);
                continue;
            }
            if (name.endsWith(".EntityPlayer") && method.name.equals("openGui")) {
                InsnList open = new InsnList();
                LabelNode original = new LabelNode();
                open.add(new VarInsnNode(Opcodes.ALOAD, 0));
                open.add(new VarInsnNode(Opcodes.ALOAD, 1));
                open.add(new VarInsnNode(Opcodes.ILOAD, 2));
                open.add(new VarInsnNode(Opcodes.ALOAD, 3));
                // Slots 4 to 6 fill the three trailing int parameters of the bridge descriptor.
                load(open, Opcodes.ILOAD, 4, 3);
                open.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "github/com/gengyoubo/mfcl/bridge/LegacyDeviceContainers", "openGui", "(Ljava/lang/Object;Ljava/lang/Object;ILjava/lang/Object;III)Z", false));
                open.add(new JumpInsnNode(Opcodes.IFEQ, original));
                open.add(new InsnNode(Opcodes.RETURN));
                open.add(original);
                open.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
                method.instructions.insert(open);
                continue;
            }
            if (name.endsWith(".EntityPlayerMP") && method.name.equals("func_71007_a")) {
                InsnList open = new InsnList();
                LabelNode original = new LabelNode();
                open.add(new VarInsnNode(Opcodes.ALOAD, 0));
                open.add(new VarInsnNode(Opcodes.ALOAD, 1));
                open.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "github/com/gengyoubo/mfcl/bridge/LegacyDeviceContainers", "openInventory", "(Ljava/lang/Object;Ljava/lang/Object;)Z", false));
                open.add(new JumpInsnNode(Opcodes.IFEQ, original));
                open.add(new InsnNode(Opcodes.RETURN));
                open.add(original);
                open.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
                method.instructions.insert(open);
                continue;
            }
            // DUP keeps the bridge result on the stack after the null test. A non-null result is
            // cast and returned. On the null path the F_SAME1 frame records that one Object on the
            // stack, and POP removes it before the original code.
            if (name.endsWith("AbstractClientPlayer") && method.name.equals("func_110306_p")) {
                InsnList skin = new InsnList();
                LabelNode original = new LabelNode();
                skin.add(new VarInsnNode(Opcodes.ALOAD, 0));
                skin.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "github/com/gengyoubo/mfcl/bridge/LegacyItemRendering", "playerSkin", "(Ljava/lang/Object;)Ljava/lang/Object;", false));
                skin.add(new InsnNode(Opcodes.DUP));
                skin.add(new JumpInsnNode(Opcodes.IFNULL, original));
                skin.add(new TypeInsnNode(Opcodes.CHECKCAST, "net/minecraft/util/ResourceLocation"));
                skin.add(new InsnNode(Opcodes.ARETURN));
                skin.add(original);
                skin.add(new FrameNode(Opcodes.F_SAME1, 0, null, 1, new Object[]{"java/lang/Object"}));
                skin.add(new InsnNode(Opcodes.POP));
                method.instructions.insert(skin);
                continue;
            }
            // From here on, the built code becomes the entire method body rather than a prefix.
            InsnList code = new InsnList();
            String target = null;
            String descriptor = null;
            int ret = Opcodes.RETURN;
            // func_71381_h and func_71364_i get no call at all, so they become a bare return.
            // func_73734_a loads ints from slot 0 onward, which only works for a static method.
            if ((name.endsWith(".Minecraft") && (method.name.equals("func_71381_h") || method.name.equals("func_71364_i")))
                    || (name.endsWith(".Gui") && method.name.equals("func_73734_a"))) {
                if (method.name.equals("func_73734_a")) {
                    load(code, Opcodes.ILOAD, 0, 5);
                    target = "rect";
                    descriptor = "(IIIII)V";
                }
            } else if (name.endsWith(".Minecraft") && method.name.equals("func_147108_a")) {
                code.add(new VarInsnNode(Opcodes.ALOAD, 1));
                target = "showScreen";
                descriptor = "(Ljava/lang/Object;)V";
            } else if (name.endsWith(".GuiButton") && method.name.equals("func_146113_a")) {
                target = "clickSound";
                descriptor = "()V";
            } else if (name.endsWith(".SoundHandler") && method.name.equals("func_147682_a")) {
                code.add(new VarInsnNode(Opcodes.ALOAD, 1));
                target = "sound";
                descriptor = "(Ljava/lang/Object;)V";
            } else if (name.endsWith(".Gui") && method.name.equals("func_73733_a")) {
                load(code, Opcodes.ILOAD, 1, 6);
                target = "gradient";
                descriptor = "(IIIIII)V";
            } else if (name.endsWith(".Gui") && method.name.equals("func_73729_b")) {
                load(code, Opcodes.ILOAD, 1, 6);
                target = "texture";
                descriptor = "(IIIIII)V";
            } else if (name.endsWith("FontRenderer") && (method.name.equals("func_85187_a") || method.name.equals("func_78258_a"))) {
                code.add(new VarInsnNode(Opcodes.ALOAD, 0));
                code.add(new VarInsnNode(Opcodes.ALOAD, 1));
                load(code, Opcodes.ILOAD, 2, 4);
                target = "fontText";
                descriptor = "(Ljava/lang/Object;Ljava/lang/String;IIIZ)I";
                // fontText returns int, so the replaced body must end with IRETURN.
                ret = Opcodes.IRETURN;
            } else if (name.endsWith("TextureManager") && method.name.equals("func_110577_a")) {
                code.add(new VarInsnNode(Opcodes.ALOAD, 1));
                target = "bind";
                descriptor = "(Ljava/lang/Object;)V";
            } else if (name.endsWith("RenderItem") && (method.name.equals("func_82406_b") || method.name.equals("func_77015_a"))) {
                code.add(new VarInsnNode(Opcodes.ALOAD, 3));
                load(code, Opcodes.ILOAD, 4, 2);
                // These variants have no text argument, so false and null fill the last two
                // parameters. func_94148_a below passes true and slot 6 instead.
                code.add(new InsnNode(Opcodes.ICONST_0));
                code.add(new InsnNode(Opcodes.ACONST_NULL));
                target = "item";
                descriptor = "(Ljava/lang/Object;IIZLjava/lang/String;)V";
            } else if (name.endsWith("RenderItem") && method.name.equals("func_94148_a")) {
                code.add(new VarInsnNode(Opcodes.ALOAD, 3));
                load(code, Opcodes.ILOAD, 4, 2);
                code.add(new InsnNode(Opcodes.ICONST_1));
                code.add(new VarInsnNode(Opcodes.ALOAD, 6));
                target = "item";
                descriptor = "(Ljava/lang/Object;IIZLjava/lang/String;)V";
            } else if (name.endsWith("OpenGlHelper") && method.name.equals("func_77472_b") && method.desc.equals("(I)V")) {
                code.add(new VarInsnNode(Opcodes.ILOAD, 0));
                code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "github/com/gengyoubo/mfcl/bridge/LegacyWorldGraphics", "clientActiveTexture", "(I)V", false));
            } else if (!((name.endsWith("RenderHelper") || name.endsWith("OpenGlHelper"))
                    && Type.getReturnType(method.desc).getSort() == Type.VOID && !method.name.startsWith("<"))) {
                continue;
            }
            if (target != null) {
                code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, GUI_GRAPHICS, target, descriptor, false));
            }
            code.add(new InsnNode(ret));
            method.instructions = code;
            // The old try/catch ranges and local variable entries point at labels that no longer
            // exist, so both are dropped.
            method.tryCatchBlocks.clear();
            if (method.localVariables != null) {
                method.localVariables.clear();
            }
        }
        // COMPUTE_MAXS recomputes max stack and max locals for the prefixes and the replaced
        // bodies. Frames are not recomputed.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    /**
     * Pushes count consecutive slots starting at first. For example, first 1 and count 3 loads
     * slots 1, 2 and 3. Each value must occupy a single slot.
     */
    private static void load(InsnList code, int opcode, int first, int count) {
        for (int i = 0; i < count; i++) {
            code.add(new VarInsnNode(opcode, first + i));
        }
    }
}
