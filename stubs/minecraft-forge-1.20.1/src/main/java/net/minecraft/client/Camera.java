// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera: the view position and rotation, set by the host.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public final class Camera {
    public Vec3 position = new Vec3(0, 0, 0);
    public float xRot;
    public float yRot;

    public Vec3 m_90583_() { return position; }

    public float m_90589_() { return xRot; }

    public float m_90590_() { return yRot; }
}
