/*
 * Defines the server-to-client packet that carries one player's energy value, keyed by that
 * player's UUID so receiving clients can attach it to the right player. register must run before
 * broadcast so the networking layer knows the codec; broadcast then builds one payload and sends
 * it to the owner and to every player tracking them.
 */
package com.welnetia.microhid.network;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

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

/**
 * Server -> client: a player's HID energy, sent separately from {@link HidChargePayload}.
 */
public record HidEnergyPayload(UUID playerId, int energy) implements CustomPacketPayload
{
    public static final Type<HidEnergyPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("welnetia_microhid", "hid_energy"));

    /**
     * Wire order is the UUID, then the energy as a variable-length int, so small non-negative
     * values take few bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HidEnergyPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, HidEnergyPayload::playerId,
            ByteBufCodecs.VAR_INT, HidEnergyPayload::energy,
            HidEnergyPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return ID;
    }

    public static void register()
    {
        PayloadTypeRegistry.clientboundPlay().register(ID, CODEC);
    }

    /**
     * Sends to the player themselves and every player tracking them.
     */
    public static void broadcast(Player player, int energy)
    {
        // Client-side player instances have no connection to send from, so the call does nothing
        // for them.
        if (!(player instanceof ServerPlayer serverPlayer))
        {
            return;
        }
        HidEnergyPayload payload = new HidEnergyPayload(serverPlayer.getUUID(), energy);
        // Copying into a set lets the owner be added and means a player found among the trackers
        // gets the packet once, not twice.
        Set<ServerPlayer> targets = new HashSet<>(PlayerLookup.tracking(player));
        targets.add(serverPlayer);
        for (ServerPlayer target : targets)
        {
            ServerPlayNetworking.send(target, payload);
        }
    }
}
