// Stand-in for FML 1.7.10's cpw.mods.fml.common.network.NetworkRegistry: creates channels and keeps the mods' GUI handlers.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.world.World;

public final class NetworkRegistry {
    public static final NetworkRegistry INSTANCE = new NetworkRegistry();

    private final Map<ModContainer, IGuiHandler> guiHandlers = new HashMap<ModContainer, IGuiHandler>();

    /** Registers a mod's GUI handler. */
    public void registerGuiHandler(Object mod, IGuiHandler handler) {
        ModContainer container = FMLCommonHandler.instance().findContainerFor(mod);
        if (container == null) throw new IllegalArgumentException("Not a mod: " + mod);
        guiHandlers.put(container, handler);
    }

    /** The server container a mod's handler makes for an id, or null. */
    public Container getRemoteGuiContainer(ModContainer mod, EntityPlayerMP player, int modGuiId, World world, int x, int y, int z) {
        IGuiHandler handler = guiHandlers.get(mod);
        return handler == null ? null : (Container) handler.getServerGuiElement(modGuiId, player, world, x, y, z);
    }

    /** The client screen a mod's handler makes for an id, or null. */
    public Object getLocalGuiContainer(ModContainer mod, EntityPlayer player, int modGuiId, World world, int x, int y, int z) {
        IGuiHandler handler = guiHandlers.get(mod);
        return handler == null ? null : handler.getClientGuiElement(modGuiId, player, world, x, y, z);
    }

    public SimpleNetworkWrapper newSimpleChannel(String name) {
        return new SimpleNetworkWrapper(name);
    }
}
