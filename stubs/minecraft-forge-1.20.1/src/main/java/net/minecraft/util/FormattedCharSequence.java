// Stand-in for Minecraft 1.20.1's net.minecraft.util.FormattedCharSequence: a laid-out line of text.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The plain text of the line. */
    String text();
}
