// Stand-in for FML 1.7.10's cpw.mods.fml.common.network.simpleimpl.MessageContext: the receiving handler and side.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;
import net.minecraft.network.INetHandler;

public final class MessageContext {
    public final INetHandler netHandler;
    public final Side side;

    MessageContext(INetHandler netHandler, Side side) {
        this.netHandler = netHandler;
        this.side = side;
    }
}
