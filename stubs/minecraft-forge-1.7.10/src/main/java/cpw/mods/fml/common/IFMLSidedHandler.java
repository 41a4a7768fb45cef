// Stand-in for FML 1.7.10's cpw.mods.fml.common.IFMLSidedHandler: the side-specific services a launch provides.
package cpw.mods.fml.common;

import cpw.mods.fml.relauncher.Side;

public interface IFMLSidedHandler {
    Side getSide();
}
