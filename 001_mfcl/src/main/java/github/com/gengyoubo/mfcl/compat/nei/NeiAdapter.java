/*
 * Connects NotEnoughItems to the bridge, and initialize must run before installClient. initialize
 * checks that NEI's client handler exists, sets up the item context with two language files,
 * builds a NeiBackend and routes container input to NEI's GuiContainerManager. It then reports the
 * catalog and the crafting-table recipe counts. installClient uses the stored backend and services
 * to install the NEI UI, plus a smoke probe when a system property asks for it.
 */
package github.com.gengyoubo.mfcl.compat.nei;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyContainers;
import github.com.gengyoubo.mfcl.bridge.LegacyModAdapter;
import github.com.gengyoubo.mfcl.bridge.LegacyScreens;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NeiAdapter implements LegacyModAdapter {
    private NeiBackend backend;
    private LegacyServices services;

    @Override public String id() { return "nei"; }
    @Override public boolean supports(Set<String> mods) { return mods.contains("NotEnoughItems"); }

    @Override public Map<String, Object> initialize(LegacyServices services) throws Exception {
        this.services = services;
        // Reads the private static ClientHandler.instance; null means NEI's own client setup has
        // not run, so the adapter refuses to continue.
        Field field = services.loader().loadClass("codechicken.nei.ClientHandler").getDeclaredField("instance");
        field.setAccessible(true);
        if (field.get(null) == null) {
            throw new IllegalStateException("Original NEI client lifecycle did not initialize its handler");
        }
        services.items().initializeContext(services.gameDirectory(),
                List.of("assets/minecraft/lang/en_US.lang", "assets/nei/lang/en_US.lang"));
        backend = new NeiBackend(services.items());
        services.containers().addInputHooks(new LegacyContainers.InputHooks() {
            // Resolved on every call, so each event goes to the manager of the screen it came
            // from.
            private Object manager(Object screen) throws Exception {
                return services.loader().loadClass("codechicken.nei.guihook.GuiContainerManager")
                        .getMethod("getManager", services.loader().loadClass("net.minecraft.client.gui.inventory.GuiContainer"))
                        .invoke(null, screen);
            }

            @Override public boolean mouse(Object screen, int x, int y, int button) throws Exception {
                Object m = manager(screen);
                return (Boolean) m.getClass().getMethod("mouseClicked", int.class, int.class, int.class)
                        .invoke(m, x, y, button);
            }

            @Override public boolean key(Object screen, char typed, int code) throws Exception {
                Object m = manager(screen);
                // The || short-circuits: lastKeyTyped runs only when firstKeyTyped returns false,
                // and true from either one reports the key as handled.
                return (Boolean) m.getClass().getMethod("firstKeyTyped", char.class, int.class).invoke(m, typed, code)
                        || (Boolean) m.getClass().getMethod("lastKeyTyped", int.class, char.class).invoke(m, code, typed);
            }

            @Override public boolean release(Object screen, int x, int y, int button) throws Exception {
                Object m = manager(screen);
                return (Boolean) m.getClass().getMethod("overrideMouseUp", int.class, int.class, int.class)
                        .invoke(m, x, y, button);
            }

            @Override public boolean scroll(Object screen, int x, int y, int amount) throws Exception {
                Object m = manager(screen);
                // Scrolling is forwarded only when NEI reports an object under the mouse;
                // otherwise this returns false without calling mouseScrolled.
                if (!(Boolean) m.getClass().getMethod("objectUnderMouse", int.class, int.class).invoke(m, x, y)) {
                    return false;
                }
                m.getClass().getMethod("mouseScrolled", int.class).invoke(m, amount);
                return true;
            }
        });
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        // Runs NEI's world and item loading, which must finish before the search below reads the
        // catalog it fills.
        result.put("data", backend.initialize());
        result.put("status", "READY");
        if (LegacyScreens.guiBridgeEnabled()) {
            // Force NEI cheat mode off while the GUI bridge is active.
            services.loader().loadClass("codechicken.nei.NEIClientConfig")
                    .getMethod("setIntSetting", String.class, int.class).invoke(null, "inventory.cheatmode", 0);
            result.put("guiActionMode", "RECIPE_ONLY");
        }
        // Uses NEI's own search for "crafting" and takes the minecraft:crafting_table entry;
        // orElseThrow fails initialize if the catalog has none.
        LegacyClientData.Stack table = backend.search("crafting").stream()
                .filter(s -> s.key().equals("minecraft:crafting_table")).findFirst().orElseThrow();
        // false asks NEI's crafting handlers and true asks its usage handlers about the same
        // stack.
        result.put("craftingTableRecipes", backend.recipes(table, false).size());
        result.put("craftingTableUsages", backend.recipes(table, true).size());
        return result;
    }

    @Override public void installClient() {
        // backend is assigned partway through initialize, so a call before initialize, or after it
        // failed early, is rejected.
        if (backend == null) {
            throw new IllegalStateException("Adapter is not initialized");
        }
        NeiClientUi.install(backend, services.screens());
        // Boolean.getBoolean reads a JVM system property, so the probe is installed only when the
        // game starts with -Dmfcl.test.neiUiSmoke=true.
        if (Boolean.getBoolean("mfcl.test.neiUiSmoke")) {
            NeiHostSmokeProbe.install();
        }
    }
}
