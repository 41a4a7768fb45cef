// Stand-in for FML 1.7.10's cpw.mods.fml.common.FMLCommonHandler: the sided handler and FML's event bus.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;

public final class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();
    private IFMLSidedHandler sidedDelegate;

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public void beginLoading(IFMLSidedHandler handler) {
        sidedDelegate = handler;
    }

    /** The container of a mod object, or null. */
    public ModContainer findContainerFor(Object mod) {
        for (ModContainer container : Loader.instance().getModList()) if (container.getMod() == mod) return container;
        return null;
    }

    public Side getSide() {
        return sidedDelegate.getSide();
    }

    public EventBus bus() {
        return bus;
    }
}
