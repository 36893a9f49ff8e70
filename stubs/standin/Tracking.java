// Stand-in host part: which players track which entity. The host starts and stops tracking here; each change
// fires Fabric's EntityTrackingEvents, and PlayerLookup.tracking reads the watchers.
package standin;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class Tracking {
    private static final Map<Entity, Set<ServerPlayer>> WATCHERS = new IdentityHashMap<>();

    private Tracking() {
    }

    public static void start(Entity entity, ServerPlayer player) {
        if (WATCHERS.computeIfAbsent(entity, e -> new LinkedHashSet<>()).add(player)) {
            EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, player);
        }
    }

    public static void stop(Entity entity, ServerPlayer player) {
        Set<ServerPlayer> set = WATCHERS.get(entity);
        if (set != null && set.remove(player)) {
            if (set.isEmpty()) WATCHERS.remove(entity);
            EntityTrackingEvents.STOP_TRACKING.invoker().onStopTracking(entity, player);
        }
    }

    /** Stops every tracking that involves the entity, as watched and as watcher (it left the level). */
    public static void forget(Entity entity) {
        for (ServerPlayer player : List.copyOf(watchers(entity))) stop(entity, player);
        if (entity instanceof ServerPlayer player) {
            for (Entity other : List.copyOf(WATCHERS.keySet())) stop(other, player);
        }
    }

    public static Collection<ServerPlayer> watchers(Entity entity) {
        Set<ServerPlayer> set = WATCHERS.get(entity);
        return set == null ? List.of() : Collections.unmodifiableSet(set);
    }
}
