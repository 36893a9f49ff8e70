// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: one overworld, the player list and the advancements, written from the mod's calls.
package net.minecraft.server;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ServerLevel overworld = new ServerLevel(this);
    private boolean pvp = true;

    public PlayerList getPlayerList() { return playerList; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public ServerLevel overworld() { return overworld; }

    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }

    public boolean isPvpAllowed() { return pvp; }

    public void setPvpAllowed(boolean pvp) { this.pvp = pvp; }

    /** Runs one tick of every level (time, block ticks, entities); the host fires the tick events around it. */
    public void tickLevels() {
        for (ServerLevel level : getAllLevels()) level.tick();
    }
}
