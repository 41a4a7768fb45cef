// Stand-in for Forge 47's net.minecraftforge.fml.ModWorkManager: the loading thread's executor runs work at once.
package net.minecraftforge.fml;

import java.util.concurrent.Executor;

public final class ModWorkManager {
    private ModWorkManager() {}

    public static Executor syncExecutor() { return Runnable::run; }
}
