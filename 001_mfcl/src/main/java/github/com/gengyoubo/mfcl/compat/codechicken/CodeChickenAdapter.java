/*
 * Compat adapter that is active when CodeChickenCore is loaded; before the legacy boot it asks the
 * loader to register a bytecode adapter by class name, and initialization only reports READY.
 */
package github.com.gengyoubo.mfcl.compat.codechicken;

import github.com.gengyoubo.mfcl.bridge.LegacyModAdapter;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import java.util.Map;
import java.util.Set;

public final class CodeChickenAdapter implements LegacyModAdapter {
    @Override public String id() { return "codechicken"; }
    @Override public boolean supports(Set<String> mods) { return mods.contains("CodeChickenCore"); }

    @Override public void beforeBoot(ClassLoader loader) throws Exception {
        // The method is looked up reflectively, so a loader without
        // registerBytecodeAdapter(String) makes beforeBoot throw.
        loader.getClass().getMethod("registerBytecodeAdapter", String.class)
                .invoke(loader, "github.com.gengyoubo.mfcl.legacy1710.compat.codechicken.CodeChickenNamespaceAdapter");
    }

    @Override public Map<String, Object> initialize(LegacyServices services) {
        return Map.of("status", "READY");
    }
}
