// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.worldselection.WorldOpenFlows: queues create/load requests for the host.
package net.minecraft.client.gui.screens.worldselection;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;

public final class WorldOpenFlows {
    /** Pending requests; settings, options and dimensions are null for loading an existing level. */
    public final Queue<Request> requests = new ConcurrentLinkedQueue<>();

    /** createFreshLevel */
    public void m_233157_(String levelId, LevelSettings settings, WorldOptions options,
                          Function<RegistryAccess, ?> dimensions) {
        requests.add(new Request(levelId, settings, options, dimensions));
    }

    /** loadLevel */
    public void m_233133_(Screen parent, String levelId) {
        requests.add(new Request(levelId, null, null, null));
    }

    public record Request(String levelId, LevelSettings settings, WorldOptions options,
                          Function<RegistryAccess, ?> dimensions) {}
}
