/*
 * Carries a player's Micro-HID state and timer from server to clients and decides who receives it.
 * register must run at startup to declare the clientbound type and hook entity tracking. A player
 * coming into view sends its current tracker state, and one leaving view sends an idle reset.
 * broadcast pushes live changes to everyone tracking the player and to the player themself.
 */
package com.welnetia.microhid.network;

import com.welnetia.microhid.item.MicroHidItem;
import com.welnetia.microhid.item.MicroHidState;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public record HidChargePayload(UUID playerId, MicroHidState state, int ticksRemaining) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HidChargePayload> ID = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("welnetia_microhid", "hid_charge"));

    /**
     * The state travels as its ordinal; on decode an out-of-range number is clamped rather than
     * throwing, so -1 reads as the first constant and 99 as the last.
     */
    private static final StreamCodec<ByteBuf, MicroHidState> STATE_CODEC = ByteBufCodecs.VAR_INT.map(ordinal -> MicroHidState.values()[Math.clamp(ordinal, 0, MicroHidState.values().length - 1)], Enum::ordinal);

    /**
     * Field order fixes the wire layout: UUID, state ordinal, then timer, read back in the same
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HidChargePayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            HidChargePayload::playerId,
            STATE_CODEC,
            HidChargePayload::state,
            ByteBufCodecs.VAR_INT,
            HidChargePayload::ticksRemaining,
            HidChargePayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(ID, CODEC);

        EntityTrackingEvents.START_TRACKING.register((trackedEntity, watcher) -> {
            if (trackedEntity instanceof ServerPlayer tracked) {
                MicroHidItem.StateTracker tracker = MicroHidItem.getTracker(tracked);
                // Sending the tracker's current state and timer lets a newly tracking client start
                // in sync instead of waiting for the next change.
                ServerPlayNetworking.send(watcher, new HidChargePayload(tracked.getUUID(), tracker.state, tracker.timer));
            }
        });

        EntityTrackingEvents.STOP_TRACKING.register((trackedEntity, watcher) -> {
            if (trackedEntity instanceof ServerPlayer tracked) {
                // An IDLE state with 0 ticks clears whatever the watcher last showed for that
                // player once it leaves range.
                ServerPlayNetworking.send(watcher, new HidChargePayload(tracked.getUUID(), MicroHidState.IDLE, 0));
            }
        });
    }

    public static void broadcast(Player source, MicroHidState state, int ticksRemaining) {
        // Only server-side players broadcast; any other Player sends nothing.
        if (!(source instanceof ServerPlayer serverPlayer)) {
            return;
        }

        HidChargePayload packet = new HidChargePayload(serverPlayer.getUUID(), state, ticksRemaining);
        // Copying into a HashSet lets the holder be added below while each receiver still gets the
        // packet once, even if the lookup already included them.
        Set<ServerPlayer> receivers = new HashSet<>(PlayerLookup.tracking(source));

        receivers.add(serverPlayer);

        for (ServerPlayer receiver : receivers) {
            ServerPlayNetworking.send(receiver, packet);
        }
    }
}
