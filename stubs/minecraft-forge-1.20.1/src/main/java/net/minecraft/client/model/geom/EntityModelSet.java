// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.EntityModelSet: the baked entity model layers (none here).
package net.minecraft.client.model.geom;

public final class EntityModelSet {}
