// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents, written from the mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Fired when a player starts or stops tracking an entity (the host decides this, see standin.Tracking). */
public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING = new Event<>(listeners -> (tracked, player) -> {
        for (StartTracking listener : listeners) listener.onStartTracking(tracked, player);
    });
    public static final Event<StopTracking> STOP_TRACKING = new Event<>(listeners -> (tracked, player) -> {
        for (StopTracking listener : listeners) listener.onStopTracking(tracked, player);
    });

    private EntityTrackingEvents() {
    }

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }

    @FunctionalInterface
    public interface StopTracking {
        void onStopTracking(Entity trackedEntity, ServerPlayer player);
    }
}
