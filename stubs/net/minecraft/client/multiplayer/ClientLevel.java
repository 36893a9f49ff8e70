// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of the level, written from the mod's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    @Override public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof AbstractClientPlayer player) players.add(player);
        return players;
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
}
