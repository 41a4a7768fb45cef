// Stand-in for Forge 47's net.minecraftforge.eventbus.api.EventPriority: listener order, first called first.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
