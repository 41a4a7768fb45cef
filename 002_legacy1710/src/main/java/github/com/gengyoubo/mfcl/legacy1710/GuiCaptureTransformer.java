package github.com.gengyoubo.mfcl.legacy1710;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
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

public final class GuiCaptureTransformer implements IClassTransformer {
    private static final String API = "github/com/gengyoubo/mfcl/bridge/LegacyGuiGraphics";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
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
        new ClassReader(bytes).accept(node, 0);
        for (MethodNode method : node.methods) {
            if (name.equals("cpw.mods.fml.common.eventhandler.EventBus")) {
                if (method.name.equals("post") && method.desc.equals("(Lcpw/mods/fml/common/eventhandler/Event;)Z")) {
                    InsnList posted = new InsnList();
                    posted.add(new VarInsnNode(25, 1));
                    posted.add(new MethodInsnNode(184, "github/com/gengyoubo/mfcl/bridge/LegacyDiagnostics", "posted", "(Ljava/lang/Object;)V", false));
                    method.instructions.insert(posted);
                    try {
                        Class.forName("github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics", true, getClass().getClassLoader()).getMethod("eventTrackingInstalled").invoke(null);
                    } catch (ReflectiveOperationException | LinkageError ignored) {
                    }
                }
                continue;
            }
            if (name.endsWith(".SimpleNetworkWrapper")) {
                String packets = "github/com/gengyoubo/mfcl/bridge/LegacyPackets";
                if (method.name.equals("<init>")) {
                    for (AbstractInsnNode instruction : method.instructions.toArray()) {
                        if (instruction.getOpcode() != 177) continue;
                        InsnList register = new InsnList();
                        register.add(new VarInsnNode(25, 0));
                        register.add(new VarInsnNode(25, 1));
                        register.add(new MethodInsnNode(184, packets, "channel", "(Ljava/lang/Object;Ljava/lang/String;)V", false));
                        method.instructions.insertBefore(instruction, register);
                    }
                    continue;
                }
                if (method.name.equals("registerMessage") && method.desc.startsWith("(Lcpw/mods/fml/common/network/simpleimpl/IMessageHandler;")) {
                    InsnList register = new InsnList();
                    register.add(new VarInsnNode(25, 0));
                    register.add(new VarInsnNode(25, 1));
                    register.add(new VarInsnNode(25, 2));
                    register.add(new VarInsnNode(21, 3));
                    register.add(new VarInsnNode(25, 4));
                    register.add(new MethodInsnNode(184, packets, "register", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Class;ILjava/lang/Object;)V", false));
                    method.instructions.insert(register);
                    continue;
                }
                if (method.name.equals("sendToServer")) {
                    InsnList send = new InsnList();
                    LabelNode original = new LabelNode();
                    send.add(new VarInsnNode(25, 0));
                    send.add(new VarInsnNode(25, 1));
                    send.add(new MethodInsnNode(184, packets, "sendToServer", "(Ljava/lang/Object;Ljava/lang/Object;)Z", false));
                    send.add(new JumpInsnNode(153, original));
                    send.add(new InsnNode(177));
                    send.add(original);
                    send.add(new FrameNode(3, 0, null, 0, null));
                    method.instructions.insert(send);
                } else if (method.name.equals("sendTo")) {
                    InsnList send = new InsnList();
                    LabelNode original = new LabelNode();
                    send.add(new VarInsnNode(25, 0));
                    send.add(new VarInsnNode(25, 1));
                    send.add(new VarInsnNode(25, 2));
                    send.add(new MethodInsnNode(184, packets, "sendTo", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Z", false));
                    send.add(new JumpInsnNode(153, original));
                    send.add(new InsnNode(177));
                    send.add(original);
                    send.add(new FrameNode(3, 0, null, 0, null));
                    method.instructions.insert(send);
                }
                continue;
            }
            if (name.endsWith(".PlayerControllerMP") && method.name.equals("func_78756_a")) {
                InsnList button = new InsnList();
                LabelNode original = new LabelNode();
                button.add(new VarInsnNode(21, 1));
                button.add(new VarInsnNode(21, 2));
                button.add(new MethodInsnNode(184, "github/com/gengyoubo/mfcl/bridge/LegacyDeviceInput", "sendButton", "(II)Z", false));
                button.add(new JumpInsnNode(153, original));
                button.add(new InsnNode(177));
                button.add(original);
                button.add(new FrameNode(3, 0, null, 0, null));
                method.instructions.insert(button);
                continue;
            }
            if (name.endsWith(".GuiContainer") && (method.name.equals("func_73864_a") || method.name.equals("func_146286_b"))) {
                InsnList input = new InsnList();
                LabelNode original = new LabelNode();
                input.add(new MethodInsnNode(184, "github/com/gengyoubo/mfcl/bridge/LegacyDeviceInput", "active", "()Z", false));
                input.add(new JumpInsnNode(153, original));
                input.add(new VarInsnNode(25, 0));
                load(input, 21, 1, 3);
                input.add(new MethodInsnNode(183, "net/minecraft/client/gui/GuiScreen", method.name, method.desc, false));
                input.add(new InsnNode(177));
                input.add(original);
                input.add(new FrameNode(3, 0, null, 0, null));
                method.instructions.insert(input);
                continue;
            }
            if (name.endsWith(".GuiScreen") && method.name.equals("drawHoveringText")
                    && method.desc.equals("(Ljava/util/List;IILnet/minecraft/client/gui/FontRenderer;)V")) {
                InsnList tooltip = new InsnList();
                tooltip.add(new VarInsnNode(25, 1));
                tooltip.add(new MethodInsnNode(184, "github/com/gengyoubo/mfcl/bridge/LegacyGuiGraphics", "tooltip", "(Ljava/util/List;)V", false));
                method.instructions.insert(tooltip);
                continue;
            }
            if (method.name.equals("func_145747_a") && (method.access & 0x400) == 0) {
                InsnList chat = new InsnList();
                LabelNode original = new LabelNode();
                chat.add(new VarInsnNode(25, 1));
                chat.add(new MethodInsnNode(184, "github/com/gengyoubo/mfcl/bridge/LegacyBlockLogic", "chat", "(Ljava/lang/Object;)Z", false));
                chat.add(new JumpInsnNode(153, original));
                chat.add(new InsnNode(177));
                chat.add(original);
                chat.add(new FrameNode(3, 0, null, 0, null));
                method.instructions.insert(chat);
                continue;
            }
            if (name.endsWith(".EntityPlayer") && method.name.equals("openGui")) {
                InsnList open = new InsnList();
                LabelNode original = new LabelNode();
                open.add(new VarInsnNode(25, 0));
                open.add(new VarInsnNode(25, 1));
                open.add(new VarInsnNode(21, 2));
                open.add(new VarInsnNode(25, 3));
                load(open, 21, 4, 3);
                open.add(new MethodInsnNode(184, "github/com/gengyoubo/mfcl/bridge/LegacyDeviceContainers", "openGui", "(Ljava/lang/Object;Ljava/lang/Object;ILjava/lang/Object;III)Z", false));
                open.add(new JumpInsnNode(153, original));
                open.add(new InsnNode(177));
                open.add(original);
                open.add(new FrameNode(3, 0, null, 0, null));
                method.instructions.insert(open);
                continue;
            }
            if (name.endsWith(".EntityPlayerMP") && method.name.equals("func_71007_a")) {
                InsnList open = new InsnList();
                LabelNode original = new LabelNode();
                open.add(new VarInsnNode(25, 0));
                open.add(new VarInsnNode(25, 1));
                open.add(new MethodInsnNode(184, "github/com/gengyoubo/mfcl/bridge/LegacyDeviceContainers", "openInventory", "(Ljava/lang/Object;Ljava/lang/Object;)Z", false));
                open.add(new JumpInsnNode(153, original));
                open.add(new InsnNode(177));
                open.add(original);
                open.add(new FrameNode(3, 0, null, 0, null));
                method.instructions.insert(open);
                continue;
            }
            if (name.endsWith("AbstractClientPlayer") && method.name.equals("func_110306_p")) {
                InsnList skin = new InsnList();
                LabelNode original = new LabelNode();
                skin.add(new VarInsnNode(25, 0));
                skin.add(new MethodInsnNode(184, "github/com/gengyoubo/mfcl/bridge/LegacyItemRendering", "playerSkin", "(Ljava/lang/Object;)Ljava/lang/Object;", false));
                skin.add(new InsnNode(89));
                skin.add(new JumpInsnNode(198, original));
                skin.add(new TypeInsnNode(192, "net/minecraft/util/ResourceLocation"));
                skin.add(new InsnNode(176));
                skin.add(original);
                skin.add(new FrameNode(4, 0, null, 1, new Object[]{"java/lang/Object"}));
                skin.add(new InsnNode(87));
                method.instructions.insert(skin);
                continue;
            }
            InsnList code = new InsnList();
            String target = null;
            String descriptor = null;
            int ret = 177;
            if ((name.endsWith(".Minecraft") && (method.name.equals("func_71381_h") || method.name.equals("func_71364_i")))
                    || (name.endsWith(".Gui") && method.name.equals("func_73734_a"))) {
                if (method.name.equals("func_73734_a")) {
                    load(code, 21, 0, 5);
                    target = "rect";
                    descriptor = "(IIIII)V";
                }
            } else if (name.endsWith(".Minecraft") && method.name.equals("func_147108_a")) {
                code.add(new VarInsnNode(25, 1));
                target = "showScreen";
                descriptor = "(Ljava/lang/Object;)V";
            } else if (name.endsWith(".GuiButton") && method.name.equals("func_146113_a")) {
                target = "clickSound";
                descriptor = "()V";
            } else if (name.endsWith(".SoundHandler") && method.name.equals("func_147682_a")) {
                code.add(new VarInsnNode(25, 1));
                target = "sound";
                descriptor = "(Ljava/lang/Object;)V";
            } else if (name.endsWith(".Gui") && method.name.equals("func_73733_a")) {
                load(code, 21, 1, 6);
                target = "gradient";
                descriptor = "(IIIIII)V";
            } else if (name.endsWith(".Gui") && method.name.equals("func_73729_b")) {
                load(code, 21, 1, 6);
                target = "texture";
                descriptor = "(IIIIII)V";
            } else if (name.endsWith("FontRenderer") && (method.name.equals("func_85187_a") || method.name.equals("func_78258_a"))) {
                code.add(new VarInsnNode(25, 0));
                code.add(new VarInsnNode(25, 1));
                load(code, 21, 2, 4);
                target = "fontText";
                descriptor = "(Ljava/lang/Object;Ljava/lang/String;IIIZ)I";
                ret = 172;
            } else if (name.endsWith("TextureManager") && method.name.equals("func_110577_a")) {
                code.add(new VarInsnNode(25, 1));
                target = "bind";
                descriptor = "(Ljava/lang/Object;)V";
            } else if (name.endsWith("RenderItem") && (method.name.equals("func_82406_b") || method.name.equals("func_77015_a"))) {
                code.add(new VarInsnNode(25, 3));
                load(code, 21, 4, 2);
                code.add(new InsnNode(3));
                code.add(new InsnNode(1));
                target = "item";
                descriptor = "(Ljava/lang/Object;IIZLjava/lang/String;)V";
            } else if (name.endsWith("RenderItem") && method.name.equals("func_94148_a")) {
                code.add(new VarInsnNode(25, 3));
                load(code, 21, 4, 2);
                code.add(new InsnNode(4));
                code.add(new VarInsnNode(25, 6));
                target = "item";
                descriptor = "(Ljava/lang/Object;IIZLjava/lang/String;)V";
            } else if (name.endsWith("OpenGlHelper") && method.name.equals("func_77472_b") && method.desc.equals("(I)V")) {
                code.add(new VarInsnNode(21, 0));
                code.add(new MethodInsnNode(184, "github/com/gengyoubo/mfcl/bridge/LegacyWorldGraphics", "clientActiveTexture", "(I)V", false));
            } else if (!((name.endsWith("RenderHelper") || name.endsWith("OpenGlHelper"))
                    && Type.getReturnType(method.desc).getSort() == 0 && !method.name.startsWith("<"))) {
                continue;
            }
            if (target != null) {
                code.add(new MethodInsnNode(184, API, target, descriptor, false));
            }
            code.add(new InsnNode(ret));
            method.instructions = code;
            method.tryCatchBlocks.clear();
            if (method.localVariables != null) {
                method.localVariables.clear();
            }
        }
        ClassWriter writer = new ClassWriter(1);
        node.accept(writer);
        return writer.toByteArray();
    }

    private static void load(InsnList code, int opcode, int first, int count) {
        for (int i = 0; i < count; i++) {
            code.add(new VarInsnNode(opcode, first + i));
        }
    }
}
