package github.com.gengyoubo.mfcl.legacy1710.boot;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Replaces the bodies of the LWJGL GL, timing and input classes with calls
 * into the bridge layer. GL11 drawing calls are offered to the display list
 * recorder first; unsupported entrypoints fail explicitly.
 */
public final class GuiPlatformAdapter implements LegacyBytecodeAdapter {
    /**
     * Internal slash-separated names, the form ASM expects for an invoke owner; this one is also
     * the default owner used by the three-argument call helper.
     */
    private static final String GUI_GRAPHICS = "github/com/gengyoubo/mfcl/bridge/LegacyGuiGraphics";
    /**
     * Owner of the display-list lifecycle methods and of record, the hook that each recordable
     * GL11 call checks first.
     */
    private static final String DISPLAY_LISTS = "github/com/gengyoubo/mfcl/bridge/LegacyDisplayLists";
    /**
     * Receives the matrix-stack, clear, ortho and integer-query calls, with float arguments
     * widened to double before the call.
     */
    private static final String RENDER_BRIDGE = "github/com/gengyoubo/mfcl/bridge/LegacyRenderBridge";
    /**
     * routeWorld calls a method with the same name and descriptor on this class, so each
     * WORLD_METHODS entry needs an identical static signature here.
     */
    private static final String WORLD_GRAPHICS = "github/com/gengyoubo/mfcl/bridge/LegacyWorldGraphics";
    /**
     * Keys are method name plus JVM descriptor, so one overload can be routed while another is
     * left out; glVertexPointer, for example, matches only its FloatBuffer and DoubleBuffer forms.
     * Every entry returns void, which routeWorld relies on when it ends the body with a plain
     * RETURN.
     */
    private static final Set<String> WORLD_METHODS = new HashSet<String>(Arrays.asList(
            "glBegin(I)V", "glEnd()V", "glEnable(I)V", "glDisable(I)V",
            "glBlendFunc(II)V", "glDepthMask(Z)V", "glPushAttrib(I)V", "glPopAttrib()V",
            "glMatrixMode(I)V", "glTexGeni(III)V", "glTexGen(IILjava/nio/FloatBuffer;)V",
            "glVertex2f(FF)V", "glVertex2d(DD)V", "glVertex3f(FFF)V", "glVertex3d(DDD)V",
            "glTexCoord2f(FF)V", "glTexCoord2d(DD)V", "glNormal3f(FFF)V", "glNormal3d(DDD)V",
            "glColor3f(FFF)V", "glColor4f(FFFF)V", "glColor3d(DDD)V", "glColor4d(DDDD)V",
            "glColor3ub(BBB)V", "glColor4ub(BBBB)V", "glEnableClientState(I)V",
            "glDisableClientState(I)V", "glVertexPointer(IILjava/nio/FloatBuffer;)V",
            "glVertexPointer(IILjava/nio/DoubleBuffer;)V",
            "glTexCoordPointer(IILjava/nio/FloatBuffer;)V",
            "glTexCoordPointer(IILjava/nio/ShortBuffer;)V",
            "glColorPointer(IZILjava/nio/ByteBuffer;)V",
            "glColorPointer(IILjava/nio/FloatBuffer;)V",
            "glNormalPointer(ILjava/nio/ByteBuffer;)V",
            "glDrawArrays(III)V"));

    /**
     * Compares dotted binary names exactly, so any other class, including other LWJGL classes, is
     * left untouched.
     */
    @Override public boolean targets(String name) {
        return name.equals("org.lwjgl.opengl.GL11") || name.equals("org.lwjgl.opengl.GL20")
                || name.equals("org.lwjgl.opengl.GL30") || name.equals("org.lwjgl.Sys")
                || name.equals("org.lwjgl.input.Keyboard") || name.equals("org.lwjgl.input.Mouse");
    }

    @Override public byte[] adapt(String name, byte[] bytes) {
        ClassNode node = new ClassNode();
        // Flags 0 reads everything, including debug information; the code-level parts of each
        // rewritten method are discarded just below.
        new ClassReader(bytes).accept(node, 0);
        for (MethodNode method : node.methods) {
            // Constructors keep their original code.
            if (method.name.equals("<init>")) continue;
            // Strip the native and abstract flags so every method can take a managed body.
            method.access &= ~(Opcodes.ACC_NATIVE | Opcodes.ACC_ABSTRACT);
            // Try-catch entries and local-variable ranges point at labels inside the removed code,
            // so they are cleared along with it.
            method.instructions.clear();
            method.tryCatchBlocks.clear();
            if (method.localVariables != null) method.localVariables.clear();
            String desc = method.desc;
            // With static initializers emptied, static fields keep only values that come from a
            // ConstantValue attribute, which is what keyNames reads; every other static field
            // stays at its default.
            if (method.name.equals("<clinit>")) {
                method.instructions.add(new InsnNode(Opcodes.RETURN));
                continue;
            }
            // Each Sys method ends its body in this block, either with its own return or with the
            // throw from unsupported, so the shared return below is skipped.
            if (name.equals("org.lwjgl.Sys")) {
                if (method.name.equals("getTime") && desc.equals("()J")) {
                    method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/System", "nanoTime", "()J", false));
                    // getTime divides nanoseconds by 1000 to give microseconds, matching the
                    // 1,000,000 ticks per second that getTimerResolution reports. Example: a
                    // nanoTime of 2,500,000,000 gives 2,500,000, which is 2.5 seconds at that
                    // resolution. The long constant makes LDC push a long, so LDIV gets two long
                    // operands.
                    method.instructions.add(new LdcInsnNode(1000L)); method.instructions.add(new InsnNode(Opcodes.LDIV));
                    method.instructions.add(new InsnNode(Opcodes.LRETURN));
                } else if (method.name.equals("getTimerResolution") && desc.equals("()J")) {
                    method.instructions.add(new LdcInsnNode(1000000L)); method.instructions.add(new InsnNode(Opcodes.LRETURN));
                } else if (method.name.equals("initialize") && desc.equals("()V")) {
                    method.instructions.add(new InsnNode(Opcodes.RETURN));
                } else unsupported(method, name + "." + method.name + desc);
                continue;
            }
            // A method this accepts receives a complete body that ends in its own return, hence
            // the continue.
            if (nativeGlMethod(name, method)) {
                continue;
            }
            // GL11 is handled in layers: the display-list lifecycle calls first, then an optional
            // recording prefix, then the live route chosen below.
            if (name.endsWith("GL11")) {
                // These six methods talk to LegacyDisplayLists directly and never receive a
                // recording prefix themselves.
                if (displayListMethod(method)) continue;
                // Matching names only gain a prefix here. recordDisplayList skips methods with a
                // non-primitive argument or a non-void return, and the live body chosen below is
                // appended after that prefix.
                if (method.name.matches("gl(Begin|End|Vertex[234][fd]|TexCoord[234][fd]|Color[34][fd]|Normal3[fd]|Enable|Disable|BlendFunc|DepthMask|DepthFunc|ColorMask|ShadeModel|AlphaFunc|LineWidth|PushAttrib|PopAttrib|PushMatrix|PopMatrix|Translate[fd]|Scale[fd]|Rotate[fd])")) {
                    recordDisplayList(method);
                }
                // The prefix is added first, so a glPushMatrix that record accepts returns before
                // it reaches push.
                if (method.name.equals("glPushMatrix")) call(method, RENDER_BRIDGE, "push", "()V");
                else if (method.name.equals("glPopMatrix")) call(method, RENDER_BRIDGE, "pop", "()V");
                else if (method.name.equals("glTranslatef") || method.name.equals("glScalef")) {
                    // GL methods are static, so parameters start at slot 0 and each float takes
                    // one slot. Each value is widened with F2D to fit the (DDD)V bridge signature.
                    for (int i = 0; i < 3; i++) {
                        method.instructions.add(new VarInsnNode(Opcodes.FLOAD, i));
                        method.instructions.add(new InsnNode(Opcodes.F2D));
                    }
                    call(method, RENDER_BRIDGE, method.name.equals("glTranslatef") ? "translate" : "scale", "(DDD)V");
                } else if (method.name.equals("glTranslated") || method.name.equals("glScaled")) {
                    // Doubles take two slots each, so x, y and z are loaded from slots 0, 2 and 4.
                    for (int i = 0; i < 3; i++) method.instructions.add(new VarInsnNode(Opcodes.DLOAD, i * 2));
                    call(method, RENDER_BRIDGE, method.name.equals("glTranslated") ? "translate" : "scale", "(DDD)V");
                } else if (method.name.equals("glRotatef")) {
                    // Four floats, the angle first and then the axis components, each widened to
                    // double.
                    for (int i = 0; i < 4; i++) {
                        method.instructions.add(new VarInsnNode(Opcodes.FLOAD, i));
                        method.instructions.add(new InsnNode(Opcodes.F2D));
                    }
                    call(method, RENDER_BRIDGE, "rotate", "(DDDD)V");
                } else if (method.name.equals("glRotated")) {
                    // Slots 0, 2, 4 and 6 hold the angle, x, y and z.
                    for (int i = 0; i < 4; i++) method.instructions.add(new VarInsnNode(Opcodes.DLOAD, i * 2));
                    call(method, RENDER_BRIDGE, "rotate", "(DDDD)V");
                } else if (method.name.equals("glLoadIdentity")) call(method, RENDER_BRIDGE, "loadIdentity", "()V");
                else if (method.name.equals("glClear") && desc.equals("(I)V")) { method.instructions.add(new VarInsnNode(Opcodes.ILOAD, 0)); call(method, RENDER_BRIDGE, "clear", "(I)V"); }
                else if (method.name.equals("glOrtho") && desc.equals("(DDDDDD)V")) { for (int i = 0; i < 6; i++) method.instructions.add(new VarInsnNode(Opcodes.DLOAD, i * 2)); call(method, RENDER_BRIDGE, "ortho", "(DDDDDD)V"); }
                else if (method.name.equals("glGetInteger") && desc.equals("(I)I")) { method.instructions.add(new VarInsnNode(Opcodes.ILOAD, 0)); call(method, RENDER_BRIDGE, "integer", "(I)I"); }
                else if (WORLD_METHODS.contains(method.name + desc)) routeWorld(method);
                else if (method.name.matches("gl(Enable|Disable|BlendFunc|DepthMask|DepthFunc|ColorMask|ShadeModel|AlphaFunc|LineWidth|PushAttrib|PopAttrib|MatrixMode|ColorMaterial|DepthRange|Hint)")) {
                    // Remaining state calls are accepted as no-ops.
                } else { unsupported(method, name + "." + method.name + desc); continue; }
            } else if (name.endsWith("Keyboard") && method.name.equals("isKeyDown")) {
                // The key code in slot 0 goes to LegacyGuiGraphics.key, and its boolean is
                // returned by the shared IRETURN below.
                method.instructions.add(new VarInsnNode(Opcodes.ILOAD, 0)); call(method, "key", "(I)Z");
            } else if (name.endsWith("Mouse") && method.name.equals("isButtonDown")) {
                method.instructions.add(new VarInsnNode(Opcodes.ILOAD, 0)); call(method, "button", "(I)Z");
            } else if (name.endsWith("Mouse") && method.name.equals("getX")) call(method, "mouseX", "()I");
            else if (name.endsWith("Mouse") && method.name.equals("getY")) call(method, "mouseY", "()I");
            else if (method.name.equals("isCreated")) method.instructions.add(new InsnNode(Opcodes.ICONST_1));
            else if (name.endsWith("Keyboard") && (method.name.equals("getKeyName") || method.name.equals("getKeyIndex"))) {
                // keyNames writes a complete body with its own returns, so the shared return is
                // skipped.
                keyNames(node, method);
                continue;
            } else if (method.name.equals("getDWheel") || method.name.equals("next") || method.name.equals("isButtonDown")) {
                // getDWheel and next report 0 or false, so callers see no wheel movement and no
                // queued events.
                method.instructions.add(new InsnNode(Opcodes.ICONST_0));
            } else if (method.name.equals("enableRepeatEvents") || method.name.equals("setGrabbed")) {
                // Input configuration calls are accepted as no-ops.
            } else {unsupported(method, name + "." + method.name + desc); continue; }
            // Picks the return opcode from the descriptor: IRETURN for int or boolean, LRETURN for
            // long, ARETURN for references and RETURN for void, to consume whatever the branch
            // left on the stack.
            method.instructions.add(new InsnNode(Type.getReturnType(desc).getOpcode(Opcodes.IRETURN)));
        }
        // COMPUTE_MAXS recomputes max stack and max locals for the new bodies; stack map frames
        // are not computed.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    /** Forwards the supported GL calls to LegacyOpenGl.invoke with boxed arguments. */
    private static boolean nativeGlMethod(String owner, MethodNode method) {
        // The lookup key is also the string passed to invoke, so the bridge can tell overloads
        // apart, such as the ByteBuffer and IntBuffer forms of glTexImage2D.
        String key = method.name + method.desc;
        // Each owner has its own list, so the same key under a different class does not match; the
        // only GL30 method is glGenerateMipmap.
        boolean known = (owner.endsWith("GL11") && Arrays.asList(
                "glGetString(I)Ljava/lang/String;", "glGetInteger(I)I", "glGenTextures()I",
                "glBindTexture(II)V", "glDeleteTextures(I)V", "glIsTexture(I)Z",
                "glTexParameteri(III)V", "glTexParameterf(IIF)V", "glTexEnvi(III)V",
                "glPixelStorei(II)V", "glGetTexLevelParameteri(III)I",
                "glGetTexParameteri(II)I", "glGetTexParameterf(II)F",
                "glTexImage2D(IIIIIIIILjava/nio/ByteBuffer;)V",
                "glTexImage2D(IIIIIIIILjava/nio/IntBuffer;)V",
                "glTexSubImage2D(IIIIIIIILjava/nio/ByteBuffer;)V",
                "glTexSubImage2D(IIIIIIIILjava/nio/IntBuffer;)V",
                "glGetTexImage(IIIILjava/nio/ByteBuffer;)V",
                "glGetTexImage(IIIILjava/nio/IntBuffer;)V").contains(key))
                || (owner.endsWith("GL20") && Arrays.asList(
                "glCreateProgram()I", "glCreateShader(I)I", "glShaderSource(ILjava/lang/CharSequence;)V",
                "glCompileShader(I)V", "glAttachShader(II)V", "glDetachShader(II)V", "glLinkProgram(I)V",
                "glUseProgram(I)V", "glGetShaderi(II)I", "glGetProgrami(II)I",
                "glGetShaderInfoLog(II)Ljava/lang/String;", "glGetProgramInfoLog(II)Ljava/lang/String;",
                "glGetUniformLocation(ILjava/lang/CharSequence;)I", "glUniform1i(II)V",
                "glUniform1f(IF)V", "glUniform2f(IFF)V", "glUniform3f(IFFF)V", "glUniform4f(IFFFF)V",
                "glDeleteShader(I)V", "glDeleteProgram(I)V").contains(key))
                || (owner.endsWith("GL30") && key.equals("glGenerateMipmap(I)V"));
        // An unlisted method is returned to the caller with its body still empty.
        if (!known) return false;
        InsnList instructions = method.instructions;
        // The stack for invoke is built in order: the owner's Class constant, the key, and then an
        // Object array sized to the argument count.
        instructions.add(new LdcInsnNode(Type.getObjectType(owner.replace('.', '/'))));
        instructions.add(new LdcInsnNode(key));
        Type[] arguments = Type.getArgumentTypes(method.desc);
        instructions.add(new LdcInsnNode(arguments.length));
        instructions.add(new TypeInsnNode(Opcodes.ANEWARRAY, "java/lang/Object"));
        int slot = 0;
        // Each element is stored with DUP, index, value and AASTORE, so the array reference stays
        // on the stack for the next element and for the call. slot advances by the type's size;
        // for glTexImage2D the eight ints occupy slots 0 to 7 and the buffer occupies slot 8.
        for (int i = 0; i < arguments.length; i++) {
            Type argument = arguments[i];
            instructions.add(new InsnNode(Opcodes.DUP));
            instructions.add(new LdcInsnNode(i));
            instructions.add(new VarInsnNode(argument.getOpcode(Opcodes.ILOAD), slot));
            slot += argument.getSize();
            // Only int and float are boxed, which covers every primitive parameter in the listed
            // descriptors; references such as buffers and CharSequence are stored unchanged.
            if (argument.getSort() == Type.INT) instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false));
            else if (argument.getSort() == Type.FLOAT) instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Float", "valueOf", "(F)Ljava/lang/Float;", false));
            instructions.add(new InsnNode(Opcodes.AASTORE));
        }
        instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "github/com/gengyoubo/mfcl/bridge/LegacyOpenGl", "invoke",
                "(Ljava/lang/Class;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;", false));
        Type result = Type.getReturnType(method.desc);
        // The Object that invoke returns is popped for void methods, leaving an empty stack for
        // RETURN.
        if (result.getSort() == Type.VOID) {
            instructions.add(new InsnNode(Opcodes.POP));
        } else if (result.getSort() == Type.INT || result.getSort() == Type.BOOLEAN) {
            String wrapper = result.getSort() == Type.INT ? "java/lang/Integer" : "java/lang/Boolean";
            instructions.add(new TypeInsnNode(Opcodes.CHECKCAST, wrapper));
            instructions.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, wrapper,
                    result.getSort() == Type.INT ? "intValue" : "booleanValue", "()" + result.getDescriptor(), false));
        } else if (result.getSort() == Type.FLOAT || result.getSort() == Type.DOUBLE) {
            boolean single = result.getSort() == Type.FLOAT;
            String wrapper = single ? "java/lang/Float" : "java/lang/Double";
            instructions.add(new TypeInsnNode(Opcodes.CHECKCAST, wrapper));
            instructions.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, wrapper,
                    single ? "floatValue" : "doubleValue", "()" + result.getDescriptor(), false));
        } else {
            // The remaining listed results are String, which is cast straight to the declared
            // type.
            instructions.add(new TypeInsnNode(Opcodes.CHECKCAST, result.getInternalName()));
        }
        instructions.add(new InsnNode(result.getOpcode(Opcodes.IRETURN)));
        return true;
    }

    /**
     * Maps the six display-list functions to LegacyDisplayLists and writes a complete body. For
     * any other method it returns false and leaves the body untouched.
     */
    private static boolean displayListMethod(MethodNode method) {
        String listMethod = null;
        if (method.name.equals("glGenLists") && method.desc.equals("(I)I")) listMethod = "generate";
        else if (method.name.equals("glNewList") && method.desc.equals("(II)V")) listMethod = "begin";
        else if (method.name.equals("glEndList") && method.desc.equals("()V")) listMethod = "end";
        else if (method.name.equals("glCallList") && method.desc.equals("(I)V")) listMethod = "call";
        else if (method.name.equals("glIsList") && method.desc.equals("(I)Z")) listMethod = "exists";
        else if (method.name.equals("glDeleteLists") && method.desc.equals("(II)V")) listMethod = "delete";
        if (listMethod == null) return false;
        method.instructions.add(new LdcInsnNode(Type.getObjectType("org/lwjgl/opengl/GL11")));
        Type[] arguments = Type.getArgumentTypes(method.desc);
        // Every matched descriptor has only int parameters, so each argument index equals its slot
        // and ILOAD fits each one.
        for (int i = 0; i < arguments.length; i++) method.instructions.add(new VarInsnNode(Opcodes.ILOAD, i));
        // The bridge descriptor is the GL descriptor with a leading Class parameter, because
        // substring(1) drops only the opening parenthesis: glNewList (II)V becomes begin with
        // (Ljava/lang/Class;II)V.
        method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, DISPLAY_LISTS, listMethod,
                "(Ljava/lang/Class;" + method.desc.substring(1), false));
        method.instructions.add(new InsnNode(Type.getReturnType(method.desc).getOpcode(Opcodes.IRETURN)));
        return true;
    }

    /**
     * Adds a prefix that offers the call to LegacyDisplayLists.record as a name-plus-descriptor
     * string and a double array of its arguments.
     */
    private static void recordDisplayList(MethodNode method) {
        Type[] arguments = Type.getArgumentTypes(method.desc);
        // Sorts BOOLEAN through DOUBLE are exactly the primitive types, so any array or object
        // parameter means the method gets no prefix.
        for (Type argument : arguments) if (argument.getSort() < Type.BOOLEAN || argument.getSort() > Type.DOUBLE) return;
        if (!Type.getReturnType(method.desc).equals(Type.VOID_TYPE)) return;
        InsnList instructions = method.instructions;
        instructions.add(new LdcInsnNode(Type.getObjectType("org/lwjgl/opengl/GL11")));
        instructions.add(new LdcInsnNode(method.name + method.desc));
        instructions.add(new LdcInsnNode(arguments.length));
        // The array holds one double per argument, whatever the argument's type.
        instructions.add(new IntInsnNode(Opcodes.NEWARRAY, Opcodes.T_DOUBLE));
        int slot = 0;
        for (int index = 0; index < arguments.length; index++) {
            Type argument = arguments[index];
            instructions.add(new InsnNode(Opcodes.DUP));
            instructions.add(new LdcInsnNode(index));
            instructions.add(new VarInsnNode(argument.getOpcode(Opcodes.ILOAD), slot));
            // Floats use F2D and longs use L2D; boolean, char, byte, short and int are all ints on
            // the stack and use I2D. Example: glColor4f(1, 0.5, 0, 1) passes "glColor4f(FFFF)V"
            // with {1.0, 0.5, 0.0, 1.0}.
            if (argument.getSort() == Type.FLOAT) instructions.add(new InsnNode(Opcodes.F2D));
            else if (argument.getSort() == Type.LONG) instructions.add(new InsnNode(Opcodes.L2D));
            else if (argument.getSort() != Type.DOUBLE) instructions.add(new InsnNode(Opcodes.I2D));
            instructions.add(new InsnNode(Opcodes.DASTORE));
            slot += argument.getSize();
        }
        instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, DISPLAY_LISTS, "record",
                "(Ljava/lang/Class;Ljava/lang/String;[D)Z", false));
        // A recorded call returns at once; otherwise execution continues with the live call.
        LabelNode immediate = new LabelNode();
        // IFEQ consumes record's boolean, so the stack is empty at the label and the live body
        // that follows starts from a clean stack.
        instructions.add(new JumpInsnNode(Opcodes.IFEQ, immediate));
        instructions.add(new InsnNode(Opcodes.RETURN));
        instructions.add(immediate);
    }

    /**
     * Builds a chain of compare-and-return tests, one per qualifying KEY_ field in field order,
     * then a fallback.
     */
    private static void keyNames(ClassNode node, MethodNode method) {
        for (FieldNode field : node.fields) {
            // Only fields with an Integer constant value qualify; with <clinit> emptied, those
            // constants are the only values these fields still hold.
            if (!field.name.startsWith("KEY_") || !(field.value instanceof Integer)) continue;
            LabelNode next = new LabelNode();
            // For a field KEY_TAB holding v, an argument equal to v returns "TAB", the field name
            // without its four-character prefix. When two fields share a value, the earlier field
            // wins.
            if (method.name.equals("getKeyName")) {
                method.instructions.add(new VarInsnNode(Opcodes.ILOAD, 0));
                method.instructions.add(new LdcInsnNode(field.value));
                method.instructions.add(new JumpInsnNode(Opcodes.IF_ICMPNE, next));
                method.instructions.add(new LdcInsnNode(field.name.substring(4)));
                method.instructions.add(new InsnNode(Opcodes.ARETURN));
            } else {
                // equals is called on the constant name, so a null argument compares false instead
                // of throwing and ends in the 0 fallback.
                method.instructions.add(new LdcInsnNode(field.name.substring(4)));
                method.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                method.instructions.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false));
                method.instructions.add(new JumpInsnNode(Opcodes.IFEQ, next));
                method.instructions.add(new LdcInsnNode(field.value));
                method.instructions.add(new InsnNode(Opcodes.IRETURN));
            }
            // Each test jumps to its own label on a mismatch, placed right after that test's
            // return, so control falls into the next field's test.
            method.instructions.add(next);
        }
        // With no match, getKeyName yields null and getKeyIndex yields 0.
        method.instructions.add(new InsnNode(method.name.equals("getKeyName") ? Opcodes.ACONST_NULL : Opcodes.ICONST_0));
        method.instructions.add(new InsnNode(method.name.equals("getKeyName") ? Opcodes.ARETURN : Opcodes.IRETURN));
    }

    /**
     * Shorthand for calls on LegacyGuiGraphics, the owner of the input queries and of the
     * unsupported hook.
     */
    private static void call(MethodNode method, String name, String desc) { call(method, GUI_GRAPHICS, name, desc); }
    private static void call(MethodNode method, String owner, String name, String desc) { method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, owner, name, desc, false)); }

    /**
     * Forwards the arguments unchanged, using a load opcode that matches each type and advancing
     * by slot size; for glColor4d(DDDD)V the loads read slots 0, 2, 4 and 6.
     */
    private static void routeWorld(MethodNode method) {
        Type[] arguments = Type.getArgumentTypes(method.desc);
        InsnList instructions = method.instructions;
        for (int index = 0, slot = 0; index < arguments.length; index++) {
            instructions.add(new VarInsnNode(arguments[index].getOpcode(Opcodes.ILOAD), slot));
            slot += arguments[index].getSize();
        }
        instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, WORLD_GRAPHICS, method.name, method.desc, false));
        instructions.add(new InsnNode(Opcodes.RETURN));
    }

    /**
     * Reports the method's full name and descriptor to LegacyGuiGraphics.unsupported, then throws
     * null. If the hook returns normally, ATHROW on null raises NullPointerException. Because the
     * body ends in a throw, it verifies for any return type, and callers skip the shared return.
     */
    private static void unsupported(MethodNode method, String name) {
        method.instructions.add(new LdcInsnNode(name));
        call(method, "unsupported", "(Ljava/lang/String;)V");
        method.instructions.add(new InsnNode(Opcodes.ACONST_NULL));
        method.instructions.add(new InsnNode(Opcodes.ATHROW));
    }
}
