// Stand-in for Forge 47's net.minecraftforge.common.capabilities.Capability: an identity token for one capability.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    Capability() {}
}
