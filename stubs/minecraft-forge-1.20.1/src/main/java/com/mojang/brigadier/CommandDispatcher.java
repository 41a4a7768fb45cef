// Stand-in for Mojang brigadier's com.mojang.brigadier.CommandDispatcher: literal command trees, split on spaces.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true);

    public void register(LiteralArgumentBuilder<S> command) { root.addChild(command.build()); }

    public ParseResults<S> parse(String input, S source) {
        CommandNode<S> node = root;
        String rest = input.strip();
        while (!rest.isEmpty()) {
            int end = rest.indexOf(' ');
            CommandNode<S> child = node.getChild(end < 0 ? rest : rest.substring(0, end));
            if (child == null || !child.canUse(source)) break;
            node = child;
            rest = end < 0 ? "" : rest.substring(end + 1).strip();
        }
        return new ParseResults<>(source, input, node, rest);
    }

    /** Runs the command of a fully parsed input; throws IllegalArgumentException for unknown or incomplete input. */
    public int execute(ParseResults<S> parse) {
        if (!parse.remaining().isEmpty() || parse.node().getCommand() == null)
            throw new IllegalArgumentException("Unknown or incomplete command: " + parse.input());
        return parse.node().getCommand().run(new CommandContext<>(parse.source()));
    }

    /** The usable literal children of the last matched node that start with the unparsed word. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String word = parse.remaining();
        return CompletableFuture.completedFuture(new Suggestions(word.contains(" ") ? List.of()
                : parse.node().getChildren().stream()
                .filter(child -> child.getName().startsWith(word) && child.canUse(parse.source()))
                .map(child -> new Suggestion(child.getName())).toList()));
    }
}
