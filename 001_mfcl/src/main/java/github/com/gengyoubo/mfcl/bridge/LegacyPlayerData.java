/*
 * Converts a legacy player's custom entity data to and from compressed bytes inside
 * services.items().inLegacy, letting the registered player-state hooks add their data before
 * saving and read it back after loading.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;

public final class LegacyPlayerData {
    private final LegacyServices services;
    public LegacyPlayerData(LegacyServices services) { this.services = services; }

    public byte[] read(Object player) throws Exception {
        return services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Object data = loader.loadClass("net.minecraft.entity.Entity")
                    .getMethod("getEntityData").invoke(player);
            // Hooks write into the same compound first, so their entries end up in the returned
            // bytes.
            services.playerState().save(player, data);
            Class<?> nbt = loader.loadClass("net.minecraft.nbt.NBTTagCompound");
            return (byte[]) loader.loadClass("net.minecraft.nbt.CompressedStreamTools")
                    .getMethod("func_74798_a", nbt).invoke(null, data);
        });
    }

    public void write(Object player, byte[] value) throws Exception {
        services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> trackerType = loader.loadClass("net.minecraft.nbt.NBTSizeTracker");
            // The tracker gets 8 × 1024 × 1024 = 8,388,608 and is passed to func_152457_a along
            // with the bytes.
            Object tracker = trackerType.getConstructor(long.class).newInstance(8L * 1024 * 1024);
            Object nbt = loader.loadClass("net.minecraft.nbt.CompressedStreamTools")
                    .getMethod("func_152457_a", byte[].class, trackerType)
                    .invoke(null, value, tracker);
            Field field = loader.loadClass("net.minecraft.entity.Entity")
                    .getDeclaredField("customEntityData");
            field.setAccessible(true);
            // The decoded compound replaces the field directly, and only then do the hooks load
            // from it, so they see the new data.
            field.set(player, nbt);
            services.playerState().load(player, nbt);
            return null;
        });
    }
}
