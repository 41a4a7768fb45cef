// Stand-in for Mojang brigadier's com.mojang.brigadier.suggestion.Suggestions: the completions of a parse.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<Suggestion> list) {
    public List<Suggestion> getList() { return list; }
}
