// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the server's level; ticks its entities and records the particles sent, written from the mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public boolean isPvpAllowed() { return server.isPvpAllowed(); }

    /** Records the batch in particles; returns how many players it went to. */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        particles.add(new SentParticle(options, x, y, z, count, xDist, yDist, zDist, speed));
        return players().size();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    /** One game tick: time and due block ticks, then every entity present at its start; removed ones are dropped. */
    public void tick() {
        tickTime();
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }
}
