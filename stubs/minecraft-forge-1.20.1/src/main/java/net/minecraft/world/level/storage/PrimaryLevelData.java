// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.PrimaryLevelData: keeps the Forge experimental-warning flag.
package net.minecraft.world.level.storage;

public class PrimaryLevelData implements WorldData {
    private boolean confirmedWarning;

    /** Forge */
    public void withConfirmedWarning(boolean confirmed) { confirmedWarning = confirmed; }
}
