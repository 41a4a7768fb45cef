// Stand-in for Minecraft 1.7.10's net.minecraft.scoreboard.Scoreboard: only its type is reached.
package net.minecraft.scoreboard;

public class Scoreboard {
}
