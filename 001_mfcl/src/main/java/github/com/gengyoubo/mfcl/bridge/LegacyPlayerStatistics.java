/*
 * Creates a StatisticsFile subclass instance for a file, generating that subclass with ASM and
 * defining it in the given loader when it is not found. The generated constructor passes null as
 * the server to the parent, and func_150873_a is rerouted to the static update method, which
 * writes straight into the StatFileWriter map and never sees the player.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class LegacyPlayerStatistics {
    private LegacyPlayerStatistics() { }

    public static Object create(ClassLoader loader, File file) throws Exception {
        String name = "github.com.gengyoubo.mfcl.legacy1710.HostPlayerStatistics";
        Class<?> owner;
        try {
            // Lookup is tried first, so the class is generated and defined only when the loader
            // cannot find it.
            owner = loader.loadClass(name);
        } catch (ClassNotFoundException missing) {
            // Generate a StatisticsFile subclass that forwards stat updates to update(...).
            String internal = name.replace('.', '/');
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, internal, null,
                    "net/minecraft/stats/StatisticsFile", null);
            MethodVisitor constructor = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>",
                    "(Ljava/io/File;)V", null, null);
            constructor.visitCode();
            constructor.visitVarInsn(Opcodes.ALOAD, 0);
            constructor.visitInsn(Opcodes.ACONST_NULL);
            constructor.visitVarInsn(Opcodes.ALOAD, 1);
            constructor.visitMethodInsn(Opcodes.INVOKESPECIAL,
                    "net/minecraft/stats/StatisticsFile", "<init>",
                    "(Lnet/minecraft/server/MinecraftServer;Ljava/io/File;)V", false);
            constructor.visitInsn(Opcodes.RETURN);
            // A stack of 3 covers this, null and the file for the super call; the 2 locals are
            // this and the file.
            constructor.visitMaxs(3, 2);
            constructor.visitEnd();
            MethodVisitor update = writer.visitMethod(Opcodes.ACC_PUBLIC, "func_150873_a",
                    "(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/stats/StatBase;I)V", null, null);
            update.visitCode();
            update.visitVarInsn(Opcodes.ALOAD, 0);
            update.visitVarInsn(Opcodes.ALOAD, 2);
            update.visitVarInsn(Opcodes.ILOAD, 3);
            update.visitMethodInsn(Opcodes.INVOKESTATIC,
                    Type.getInternalName(LegacyPlayerStatistics.class), "update",
                    "(Ljava/lang/Object;Ljava/lang/Object;I)V", false);
            update.visitInsn(Opcodes.RETURN);
            // The player in local 1 is not passed on: the stack holds this, the stat from local 2
            // and the int from local 3, with 4 locals in all.
            update.visitMaxs(3, 4);
            update.visitEnd();
            writer.visitEnd();
            byte[] bytes = writer.toByteArray();
            // defineLegacyClass is looked up as a public method on the loader's runtime class, so
            // a loader without it fails here with NoSuchMethodException.
            owner = (Class<?>) loader.getClass()
                    .getMethod("defineLegacyClass", String.class, byte[].class, int.class, int.class)
                    .invoke(loader, name, bytes, 0, bytes.length);
        }
        // The generated constructor takes a File, the same one passed to create.
        return owner.getConstructor(File.class).newInstance(file);
    }

    @SuppressWarnings("unchecked")
    public static void update(Object statistics, Object stat, int amount) throws Exception {
        ClassLoader loader = statistics.getClass().getClassLoader();
        Field field = loader.loadClass("net.minecraft.stats.StatFileWriter")
                .getDeclaredField("field_150875_a");
        field.setAccessible(true);
        // field_150875_a is a declared field of StatFileWriter, read by reflection as a map from
        // stat to its tuple.
        Map<Object, Object> values = (Map<Object, Object>) field.get(statistics);
        Object tuple = values.get(stat);
        // The first update of a stat creates and stores a new TupleIntJsonSerializable, which
        // later updates reuse.
        if (tuple == null) {
            tuple = loader.loadClass("net.minecraft.util.TupleIntJsonSerializable")
                    .getConstructor().newInstance();
            values.put(stat, tuple);
        }
        // amount is handed to func_151188_a unchanged.
        tuple.getClass().getMethod("func_151188_a", int.class).invoke(tuple, amount);
    }
}
