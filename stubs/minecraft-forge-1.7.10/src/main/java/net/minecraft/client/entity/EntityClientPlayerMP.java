// Stand-in for Minecraft 1.7.10's net.minecraft.client.entity.EntityClientPlayerMP: the client's own player and its movement input.
package net.minecraft.client.entity;

import net.minecraft.util.MovementInput;

public class EntityClientPlayerMP extends AbstractClientPlayer {
    public MovementInput field_71158_b = new MovementInput();
}
