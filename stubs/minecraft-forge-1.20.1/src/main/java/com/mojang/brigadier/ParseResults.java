// Stand-in for Mojang brigadier's com.mojang.brigadier.ParseResults: the literal nodes matched and the text left over.
package com.mojang.brigadier;

import com.mojang.brigadier.tree.CommandNode;

/** {@code node} is the last matched node (the root if none); {@code remaining} the unparsed rest, trimmed. */
public record ParseResults<S>(S source, String input, CommandNode<S> node, String remaining) {}
