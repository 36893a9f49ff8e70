/*
 * Describes a player's held experimental weapon for clients: kind is 1 for a jailbird and 0
 * otherwise, phase is one of the constants below, and the rest is remaining ticks and the stack's
 * counters. register declares the clientbound channel and hooks entity tracking, so an observer
 * gets a player's snapshot when tracking starts and an all-zero idle payload when it stops.
 * broadcast fans a payload out to the player and every tracker, and send skips clients that cannot
 * receive the channel.
 */
package com.welnetia.microhid.experimental;

import java.util.HashSet;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record ExperimentalStatePayload(UUID playerId, int kind, int phase, int ticks, int shots, int mode, int wear, int dashUses)
        implements CustomPacketPayload {
  /**
   * Phase codes as written into the payload; renumbering them changes what is sent.
   */
  public static final int IDLE = 0;
  public static final int CHARGING = 1;
  public static final int CHARGED = 2;
  public static final int FIRING = 3;
  public static final int RECOVERING = 4;
  public static final int BROKEN = 5;
  public static final int SWINGING = 6;
  public static final int DASHING = 7;
  public static final int INSPECTING = 8;

  public static final Type<ExperimentalStatePayload> ID = new Type<>(
          Identifier.fromNamespaceAndPath("welnetia_microhid", "experimental_state"));

  /**
   * Hand-written codec: a UUID followed by seven var-ints, decoded in exactly the order encode
   * writes them, so both methods must change together.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, ExperimentalStatePayload> CODEC = new StreamCodec<>() {
    @Override
    public ExperimentalStatePayload decode(RegistryFriendlyByteBuf buf) {
      return new ExperimentalStatePayload(buf.readUUID(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
              buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public void encode(RegistryFriendlyByteBuf buf, ExperimentalStatePayload payload) {
      buf.writeUUID(payload.playerId());
      buf.writeVarInt(payload.kind());
      buf.writeVarInt(payload.phase());
      buf.writeVarInt(payload.ticks());
      buf.writeVarInt(payload.shots());
      buf.writeVarInt(payload.mode());
      buf.writeVarInt(payload.wear());
      buf.writeVarInt(payload.dashUses());
    }
  };

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return ID;
  }

  public static void register() {
    PayloadTypeRegistry.clientboundPlay().register(ID, CODEC);
    EntityTrackingEvents.START_TRACKING.register((entity, observer) -> {
      if (entity instanceof ServerPlayer player) {
        send(observer, ExperimentalController.snapshot(player));
      }
    });
    EntityTrackingEvents.STOP_TRACKING.register((entity, observer) -> {
      if (entity instanceof ServerPlayer player) {
        // Resets the observer's view of the player to idle, so no stale weapon state remains after
        // tracking ends.
        send(observer, new ExperimentalStatePayload(player.getUUID(), 0, IDLE, 0, 0, 0, 0, 0));
      }
    });
  }

  static void send(ServerPlayer target, ExperimentalStatePayload payload) {
    // Clients that have not registered the channel are skipped instead of being sent an unknown
    // payload.
    if (ServerPlayNetworking.canSend(target, ID)) {
      ServerPlayNetworking.send(target, payload);
    }
  }

  static void broadcast(ServerPlayer player, ExperimentalStatePayload payload) {
    // Copied into a set with the player added, so the holder also gets their own state and no
    // recipient receives it twice.
    HashSet<ServerPlayer> recipients = new HashSet<>(PlayerLookup.tracking(player));
    recipients.add(player);
    for (ServerPlayer target : recipients) {
      send(target, payload);
    }
  }
}
