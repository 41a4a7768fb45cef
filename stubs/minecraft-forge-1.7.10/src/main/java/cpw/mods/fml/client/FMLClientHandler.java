// Stand-in for FML 1.7.10's cpw.mods.fml.client.FMLClientHandler: holds the client.
package cpw.mods.fml.client;

import net.minecraft.client.Minecraft;

public final class FMLClientHandler {
    private static final FMLClientHandler INSTANCE = new FMLClientHandler();
    private Minecraft client;

    public static FMLClientHandler instance() {
        return INSTANCE;
    }
}
