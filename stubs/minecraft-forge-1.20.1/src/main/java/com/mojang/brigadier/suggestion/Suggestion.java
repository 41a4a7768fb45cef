// Stand-in for Mojang brigadier's com.mojang.brigadier.suggestion.Suggestion: one completion text.
package com.mojang.brigadier.suggestion;

public record Suggestion(String text) {
    public String getText() { return text; }
}
