// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList: the players on a server.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** getPlayers: the live list (the host adds joining players to it). */
    public List<ServerPlayer> m_11314_() { return players; }

    /** load: the player's saved data, read into it; null for a new player. */
    public CompoundTag m_11224_(ServerPlayer player) {
        File file = file(player);
        if (file == null || !file.isFile()) return null;
        try {
            CompoundTag saved = NbtIo.m_128937_(file);
            player.m_20258_(saved);
            return saved;
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    /** saveAll: each player's data in {@code world/playerdata/<uuid>.dat}. */
    public void m_11302_() {
        for (ServerPlayer player : players) {
            try {
                if (file(player) != null) NbtIo.m_128944_(player.m_20240_(new CompoundTag()), file(player));
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
    }

    private static File file(ServerPlayer player) {
        Path world = MinecraftServer.worldDirectory();
        return world == null ? null : world.resolve("playerdata").resolve(player.m_20148_() + ".dat").toFile();
    }

    /** getPlayer by UUID, or null. */
    public ServerPlayer m_11259_(UUID id) {
        return players.stream().filter(player -> player.m_20148_().equals(id)).findFirst().orElse(null);
    }
}
