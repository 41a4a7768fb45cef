package github.com.gengyoubo.mfcl.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.mfcl.host.ForgeHost;
import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeServiceTest;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The developer API as a modern addon uses it, after the mod starts on the sample legacy mod. */
class MfclApiTest {
    /** The legacy ItemStack, named in the internal form that {@link LegacyType} documents. */
    @LegacyType("net/minecraft/item/ItemStack")
    public interface Stack {
        @LegacyField(name = "field_77994_a")
        int size();

        @LegacyMethod(name = "func_77960_j", descriptor = "()I")
        int damage();
    }

    @TempDir
    Path temp;

    @Test
    void anAddonBindsAnAccessorInTheInternalFormAndUnknownItemsAreRefused() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("game"), "sample-legacy-mod-1.0.0.jar");
        System.setProperty("mfcl.legacyRuntimeDir", LegacyRuntimeServiceTest.RUNTIME.toString());
        ForgeHost.start(game, Dist.DEDICATED_SERVER);
        List<LegacyRuntime> ready = new ArrayList<>();

        // The runtime is already started, so the callback must run at once. ready.get(0) below
        // relies on that.
        MfclApi.whenReady(ready::add);

        LegacyRuntime runtime = ready.get(0);
        // The arguments are id, damage, count and tag, as the asserts show: damage 2, size 5.
        Stack stack = runtime.accessor(Stack.class, runtime.stack(new LegacyStack("mfclsample:ore", 2, 5, "")));
        assertEquals(5, stack.size());
        assertEquals(2, stack.damage());
        assertEquals(new LegacyStack("mfclsample:gear", 0, 1, ""), runtime.hostRepresentations().item("mfclsample:gear"));
        // An id the legacy registries lack is refused instead of producing a stack.
        assertThrows(RuntimeException.class, () -> runtime.stack(new LegacyStack("mfclsample:absent", 0, 1, "")));
    }
}
