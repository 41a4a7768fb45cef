// Stand-in for Minecraft 1.7.10's net.minecraft.client.multiplayer.PlayerControllerMP: the client's controller of its connection.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.network.NetHandlerPlayClient;

/**
 * Button presses send nothing, unlike Minecraft.
 */
public class PlayerControllerMP {
    private final Minecraft mc;
    private final NetHandlerPlayClient netHandler;

    public PlayerControllerMP(Minecraft mc, NetHandlerPlayClient netHandler) {
        this.mc = mc;
        this.netHandler = netHandler;
    }

    /** Sends the press of the open window's button to the server (MFCL sends it as the modern menu's button). */
    public void func_78756_a(int windowId, int button) {}
}
