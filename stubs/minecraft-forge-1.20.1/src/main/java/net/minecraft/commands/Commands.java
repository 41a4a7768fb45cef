// Stand-in for Minecraft 1.20.1's net.minecraft.commands.Commands: the server's dispatcher; Forge posts RegisterCommandsEvent on creation.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * No vanilla commands are registered, only those added through RegisterCommandsEvent;
     * Minecraft's registers its own first.
     */
    public Commands() { MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher)); }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    /** Runs {@code command} (a leading '/' is dropped); a failure is told to the source and answers 0. */
    public int m_230957_(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(dispatcher.parse(command.startsWith("/") ? command.substring(1) : command, source));
        } catch (RuntimeException failure) {
            source.m_81352_(Component.m_237113_(String.valueOf(failure.getMessage())));
            return 0;
        }
    }
}
