// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server, with its connection and advancements.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    /**
     * Minecraft's constructor takes the server, a game profile and client information instead.
     */
    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    public PlayerAdvancements getAdvancements() { return advancements; }
}
