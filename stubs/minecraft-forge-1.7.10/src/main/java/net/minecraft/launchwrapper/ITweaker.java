// Stand-in for launchwrapper's net.minecraft.launchwrapper.ITweaker: only the class loader hook is called.
package net.minecraft.launchwrapper;

public interface ITweaker {
    void injectIntoClassLoader(LaunchClassLoader classLoader);
}
