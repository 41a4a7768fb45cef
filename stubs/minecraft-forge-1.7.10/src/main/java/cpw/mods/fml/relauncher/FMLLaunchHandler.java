// Stand-in for FML 1.7.10's cpw.mods.fml.relauncher.FMLLaunchHandler: the launch side the runtime sets.
package cpw.mods.fml.relauncher;

public final class FMLLaunchHandler {
    static Side side;

    private FMLLaunchHandler() {}
}
