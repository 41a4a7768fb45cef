/*
 * Builds and drives a legacy game client's container screen through reflection, with every game
 * class loaded from the loader that services supplies. create first runs preparePlayer, which
 * installs a player built without a constructor if none exists. It then generates the host
 * container and GUI types on first use, fills a container from a Slot layout and returns the GUI.
 * sameLayout, update and position then work on that GUI, and carried sets the player's held stack.
 * Input events go to the registered hooks in registration order, and the first hook that returns
 * true stops the rest.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class LegacyContainers {
    /**
     * One slot: x and y are written as the slot position, and stack may be null. A null stack
     * leaves the slot empty in create, and update and carried pass it on as null.
     */
    public record Slot(int x, int y, LegacyClientData.Stack stack) {}
    /**
     * Each method returns true when it has consumed the event, and then no later hook sees it.
     */
    public interface InputHooks {
        boolean mouse(Object gui, int x, int y, int button) throws Exception;
        boolean key(Object gui, char ch, int key) throws Exception;
        boolean release(Object gui, int x, int y, int button) throws Exception;
        boolean scroll(Object gui, int x, int y, int direction) throws Exception;
    }
    private final LegacyServices services;
    /**
     * Taken from services once, and every game class is loaded through it.
     */
    private final ClassLoader loader;
    private final List<InputHooks> hooks = new ArrayList<>();
    /**
     * Null until the first create runs defineTypes, and kept afterwards so later calls reuse the
     * generated types.
     */
    private Class<?> containerClass;
    private Class<?> guiClass;

    public LegacyContainers(LegacyServices services) { this.services = services; this.loader = services.loader(); }
    /**
     * requireNonNull rejects null here, so the dispatch loops never meet a null hook; a hook added
     * twice is asked twice.
     */
    public void addInputHooks(InputHooks hook) { hooks.add(Objects.requireNonNull(hook)); }
    public boolean hasInputHooks() { return !hooks.isEmpty(); }

    /**
     * Needs field_71439_g to already hold a player, for example after preparePlayer or create,
     * because reading the instance field field_71071_by from null throws. A null stack passes null
     * to func_70437_b instead of materializing one.
     */
    public void carried(LegacyClientData.Stack stack) throws Exception {
        Object minecraft = loader.loadClass("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
        Object player = minecraft.getClass().getField("field_71439_g").get(minecraft);
        Object inventory = loader.loadClass("net.minecraft.entity.player.EntityPlayer").getField("field_71071_by").get(player);
        inventory.getClass().getMethod("func_70437_b", loader.loadClass("net.minecraft.item.ItemStack"))
                .invoke(inventory, stack == null ? null : services.items().materialize(stack));
    }

    /**
     * Checks only the slot count and each slot's x and y, in order, and ignores stacks. A
     * two-entry layout against a three-slot container returns false before any position is read.
     */
    public boolean sameLayout(Object gui, List<Slot> layout) throws Exception {
        Object container = loader.loadClass("net.minecraft.client.gui.inventory.GuiContainer")
                .getField("field_147002_h").get(gui);
        List<?> slots = (List<?>) container.getClass().getField("field_75151_b").get(container);
        if (slots.size() != layout.size()) return false;
        for (int i = 0; i < slots.size(); i++) {
            Object slot = slots.get(i);
            if (slot.getClass().getField("field_75223_e").getInt(slot) != layout.get(i).x()
                    || slot.getClass().getField("field_75221_f").getInt(slot) != layout.get(i).y()) return false;
        }
        return true;
    }

    /**
     * With no hooks registered the loop does nothing, so the result is false; key, release and
     * scroll follow the same rule.
     */
    public boolean mouse(Object gui, int x, int y, int button) throws Exception {
        for (InputHooks hook : hooks) if (hook.mouse(gui, x, y, button)) return true;
        return false;
    }

    public boolean key(Object gui, char ch, int key) throws Exception {
        for (InputHooks hook : hooks) if (hook.key(gui, ch, key)) return true;
        return false;
    }

    public boolean release(Object gui, int x, int y, int button) throws Exception {
        for (InputHooks hook : hooks) if (hook.release(gui, x, y, button)) return true;
        return false;
    }

    public boolean scroll(Object gui, int x, int y, int direction) throws Exception {
        for (InputHooks hook : hooks) if (hook.scroll(gui, x, y, direction)) return true;
        return false;
    }

    /**
     * Order matters: the player must exist before the GUI is built, and the generated types must
     * exist before the constructors are looked up. width and height are written into fields of the
     * object that func_71410_x returns, and field_74335_Z is set to 1.
     */
    public Object create(int width, int height, int left, int top, int imageWidth, int imageHeight, List<Slot> layout) throws Exception {
        preparePlayer();
        Class<?> minecraftClass = loader.loadClass("net.minecraft.client.Minecraft");
        Object minecraft = minecraftClass.getMethod("func_71410_x").invoke(null);
        minecraftClass.getField("field_71443_c").setInt(minecraft, width);
        minecraftClass.getField("field_71440_d").setInt(minecraft, height);
        Object options = minecraftClass.getField("field_71474_y").get(minecraft);
        options.getClass().getField("field_74335_Z").setInt(options, 1);
        if (containerClass == null) defineTypes();
        Object container = containerClass.getConstructor().newInstance();
        Class<?> iinventory = loader.loadClass("net.minecraft.inventory.IInventory");
        // Sized to layout.size(), so slot i in the loop below refers to inventory index i. For
        // example, three layout entries give indices 0, 1 and 2.
        Object inventory = loader.loadClass("net.minecraft.inventory.InventoryBasic")
                .getConstructor(String.class, boolean.class, int.class)
                .newInstance("MFCL", true, layout.size());
        // Looked up as declared on Container and made accessible, so the call works whatever its
        // access level.
        Method add = loader.loadClass("net.minecraft.inventory.Container")
                .getDeclaredMethod("func_75146_a", loader.loadClass("net.minecraft.inventory.Slot"));
        add.setAccessible(true);
        for (int i = 0; i < layout.size(); i++) {
            Slot entry = layout.get(i);
            Object slot = loader.loadClass("net.minecraft.inventory.Slot")
                    .getConstructor(iinventory, int.class, int.class, int.class)
                    .newInstance(inventory, i, entry.x, entry.y);
            add.invoke(container, slot);
            // A null stack skips func_70299_a and leaves that index unset.
            if (entry.stack != null)
                iinventory.getMethod("func_70299_a", int.class, loader.loadClass("net.minecraft.item.ItemStack"))
                        .invoke(inventory, i, services.items().materialize(entry.stack));
        }
        Object gui = guiClass.getConstructor(loader.loadClass("net.minecraft.inventory.Container")).newInstance(container);
        setGui(gui, "field_146999_f", imageWidth);
        setGui(gui, "field_147000_g", imageHeight);
        return gui;
    }

    /**
     * Replaces only the stacks, through each slot's func_75215_d, and never the positions. The
     * layout must have exactly as many entries as the container has slots, or
     * IllegalStateException is thrown before any slot changes.
     */
    public void update(Object gui, List<Slot> layout) throws Exception {
        Class<?> guiContainerClass = loader.loadClass("net.minecraft.client.gui.inventory.GuiContainer");
        Object container = guiContainerClass.getField("field_147002_h").get(gui);
        List<?> slots = (List<?>) container.getClass().getField("field_75151_b").get(container);
        if (slots.size() != layout.size()) throw new IllegalStateException("Container slot count changed");
        for (int i = 0; i < slots.size(); i++)
            slots.get(i).getClass().getMethod("func_75215_d", loader.loadClass("net.minecraft.item.ItemStack"))
                    .invoke(slots.get(i), layout.get(i).stack == null ? null : services.items().materialize(layout.get(i).stack));
    }

    public void position(Object gui, int x, int y) throws Exception {
        setGui(gui, "field_147003_i", x);
        setGui(gui, "field_147009_r", y);
    }

    /**
     * Looked up as declared on GuiContainer and made accessible, so fields of the superclass can
     * be written on an instance of the generated subclass.
     */
    private void setGui(Object gui, String name, int value) throws Exception {
        Field field = loader.loadClass("net.minecraft.client.gui.inventory.GuiContainer").getDeclaredField(name);
        field.setAccessible(true); field.setInt(gui, value);
    }

    /**
     * Builds a player only when field_71439_g is null, so repeated calls leave an existing player
     * in place. The allocated object has run no constructor, so each field it needs is set by
     * hand, with an all-zero UUID and the name MFCL in the profile. PlayerControllerMP gets a null
     * second argument.
     */
    public void preparePlayer() throws Exception {
        Class<?> minecraftClass = loader.loadClass("net.minecraft.client.Minecraft");
        Object minecraft = minecraftClass.getMethod("func_71410_x").invoke(null);
        Object player = minecraftClass.getField("field_71439_g").get(minecraft);
        if (player == null) {
            player = allocate(loader.loadClass("net.minecraft.client.entity.EntityClientPlayerMP"));
            Class<?> entityClass = loader.loadClass("net.minecraft.entity.Entity");
            Field uuid = entityClass.getDeclaredField("field_96093_i");
            uuid.setAccessible(true); uuid.set(player, new UUID(0, 0));
            Field random = entityClass.getDeclaredField("field_70146_Z");
            random.setAccessible(true); random.set(player, new Random());
            entityClass.getField("capturedDrops").set(player, new ArrayList<>());
            Class<?> playerClass = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
            Field field = playerClass.getDeclaredField("field_146106_i");
            field.setAccessible(true);
            field.set(player, loader.loadClass("com.mojang.authlib.GameProfile")
                    .getConstructor(UUID.class, String.class).newInstance(new UUID(0, 0), "MFCL"));
            playerClass.getField("field_71071_by").set(player, loader.loadClass("net.minecraft.entity.player.InventoryPlayer")
                    .getConstructor(playerClass).newInstance(player));
            playerClass.getField("field_71075_bZ").set(player, loader.loadClass("net.minecraft.entity.player.PlayerCapabilities")
                    .getConstructor().newInstance());
            // The watcher is constructed with the player and then stored into the player's
            // field_70180_af before func_75682_a registers two entries on it.
            Object dataWatcher = loader.loadClass("net.minecraft.entity.DataWatcher")
                    .getConstructor(loader.loadClass("net.minecraft.entity.Entity")).newInstance(player);
            Field watcherField = loader.loadClass("net.minecraft.entity.Entity").getDeclaredField("field_70180_af");
            watcherField.setAccessible(true); watcherField.set(player, dataWatcher);
            dataWatcher.getClass().getMethod("func_75682_a", int.class, Object.class).invoke(dataWatcher, 6, 20.0F);
            dataWatcher.getClass().getMethod("func_75682_a", int.class, Object.class).invoke(dataWatcher, 0, (byte) 0);
            minecraftClass.getField("field_71439_g").set(minecraft, player);
            minecraftClass.getField("field_71442_b").set(minecraft, loader.loadClass("net.minecraft.client.multiplayer.PlayerControllerMP")
                    .getConstructor(minecraftClass, loader.loadClass("net.minecraft.client.network.NetHandlerPlayClient"))
                    .newInstance(minecraft, null));
        }
        // Runs for new and existing players alike, and fills field_70713_bf with an empty HashMap
        // only where it is still null.
        Field active = loader.loadClass("net.minecraft.entity.EntityLivingBase").getDeclaredField("field_70713_bf");
        active.setAccessible(true);
        if (active.get(player) == null) active.set(player, new HashMap<>());
    }

    // Creates an instance without running any constructor.
    private Object allocate(Class<?> type) throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field field = unsafeClass.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
    }

    // Generates a minimal container and a GUI subclass whose drawing and close hooks do nothing.
    private void defineTypes() throws Exception {
        String containerName = "github/com/gengyoubo/mfcl/legacy1710/HostContainer";
        String guiName = "github/com/gengyoubo/mfcl/legacy1710/HostGuiContainer";
        // COMPUTE_MAXS makes ASM compute the stack and local sizes itself, so the visitMaxs
        // arguments below are replaced by computed values.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, containerName, null,
                "net/minecraft/inventory/Container", null);
        MethodVisitor constructor = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        constructor.visitCode();
        constructor.visitVarInsn(Opcodes.ALOAD, 0);
        constructor.visitMethodInsn(Opcodes.INVOKESPECIAL,
                "net/minecraft/inventory/Container", "<init>", "()V", false);
        constructor.visitInsn(Opcodes.RETURN);
        constructor.visitMaxs(1, 1);
        constructor.visitEnd();
        // The generated container has a no-argument constructor that only calls the superclass
        // constructor, and func_75145_c returns true for any player argument.
        MethodVisitor canInteract = writer.visitMethod(Opcodes.ACC_PUBLIC, "func_75145_c",
                "(Lnet/minecraft/entity/player/EntityPlayer;)Z", null, null);
        canInteract.visitCode();
        canInteract.visitInsn(Opcodes.ICONST_1);
        canInteract.visitInsn(Opcodes.IRETURN);
        canInteract.visitMaxs(1, 2);
        canInteract.visitEnd();
        writer.visitEnd();
        containerClass = define(containerName, writer.toByteArray());

        // A fresh writer is needed because the first one has already produced the container bytes.
        writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, guiName, null,
                "net/minecraft/client/gui/inventory/GuiContainer", null);
        MethodVisitor guiConstructor = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>",
                "(Lnet/minecraft/inventory/Container;)V", null, null);
        guiConstructor.visitCode();
        guiConstructor.visitVarInsn(Opcodes.ALOAD, 0);
        guiConstructor.visitVarInsn(Opcodes.ALOAD, 1);
        guiConstructor.visitMethodInsn(Opcodes.INVOKESPECIAL,
                "net/minecraft/client/gui/inventory/GuiContainer", "<init>",
                "(Lnet/minecraft/inventory/Container;)V", false);
        guiConstructor.visitInsn(Opcodes.RETURN);
        guiConstructor.visitMaxs(2, 2);
        guiConstructor.visitEnd();
        // Each name and descriptor pair becomes a public method whose whole body is RETURN.
        for (String[] empty : List.of(new String[] {"func_146976_a", "(FII)V"},
                new String[] {"func_146979_b", "(II)V"}, new String[] {"func_146276_q_", "()V"},
                new String[] {"func_146281_b", "()V"})) {
            MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, empty[0], empty[1], null, null);
            method.visitCode();
            method.visitInsn(Opcodes.RETURN);
            method.visitMaxs(0, 4);
            method.visitEnd();
        }
        writer.visitEnd();
        guiClass = define(guiName, writer.toByteArray());
    }

    /**
     * Passes the dotted class name to the loader's public defineLegacyClass. The generated classes
     * therefore belong to that loader, which resolves their game superclasses; a loader without
     * that method makes getMethod throw NoSuchMethodException.
     */
    private Class<?> define(String name, byte[] bytes) throws Exception {
        return (Class<?>) loader.getClass().getMethod("defineLegacyClass",
                String.class, byte[].class, int.class, int.class)
                .invoke(loader, name.replace('/', '.'), bytes, 0, bytes.length);
    }
}
