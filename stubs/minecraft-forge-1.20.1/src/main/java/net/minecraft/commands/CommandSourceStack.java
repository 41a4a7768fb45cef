// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack: who runs a command, its permission and its output.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public final class CommandSourceStack {
    private final Consumer<Component> output;
    private final int permission;

    /** Host entry point: messages go to {@code output}. */
    public CommandSourceStack(Consumer<Component> output, int permission) {
        this.output = output;
        this.permission = permission;
    }

    public boolean m_6761_(int level) { return permission >= level; }

    public CommandSourceStack m_81325_(int level) { return new CommandSourceStack(output, level); }

    public void m_81352_(Component message) { output.accept(message); }

    public void m_288197_(Supplier<Component> message, boolean broadcast) { output.accept(message.get()); }
}
