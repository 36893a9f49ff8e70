// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PlayerLookup, written from the mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.Tracking;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** The players tracking the entity, as the host set them in standin.Tracking (an unmodifiable view). */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        return Tracking.watchers(entity);
    }
}
