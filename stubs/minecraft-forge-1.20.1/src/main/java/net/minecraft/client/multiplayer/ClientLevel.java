// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel: the client's copy of a dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public boolean disconnected;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** disconnect */
    public void m_7462_() { disconnected = true; }
}
