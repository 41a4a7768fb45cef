// Stand-in for NEI's codechicken.nei.guihook.GuiContainerManager: NEI's input handling on a container screen; the
// stand-in's overlay handles no input itself, so every call answers that it did not take it.
package codechicken.nei.guihook;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.gui.inventory.GuiContainer;

public final class GuiContainerManager {
    private static final Map<GuiContainer, GuiContainerManager> managers = new WeakHashMap<GuiContainer, GuiContainerManager>();

    private GuiContainerManager() {}

    /** The manager of a container screen. */
    public static synchronized GuiContainerManager getManager(GuiContainer screen) {
        GuiContainerManager manager = managers.get(screen);
        if (manager == null) managers.put(screen, manager = new GuiContainerManager());
        return manager;
    }

    public boolean mouseClicked(int x, int y, int button) {
        return false;
    }

    public boolean overrideMouseUp(int x, int y, int button) {
        return false;
    }

    public boolean firstKeyTyped(char character, int key) {
        return false;
    }

    public boolean lastKeyTyped(int key, char character) {
        return false;
    }

    public boolean objectUnderMouse(int x, int y) {
        return false;
    }

    public void mouseScrolled(int amount) {}
}
