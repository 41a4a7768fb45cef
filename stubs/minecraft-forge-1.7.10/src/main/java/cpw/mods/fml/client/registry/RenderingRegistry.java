// Stand-in for FML 1.7.10's cpw.mods.fml.client.registry.RenderingRegistry: the block render handler registry.
package cpw.mods.fml.client.registry;

public final class RenderingRegistry {
    private static final RenderingRegistry INSTANCE = new RenderingRegistry();

    public static RenderingRegistry instance() {
        return INSTANCE;
    }
}
