/*
 * Carries one disruptor beam segment from server to clients for rendering: the owner's UUID, both
 * endpoints and the fire mode. The codec writes the UUID, six doubles and a var-int mode in a
 * fixed order that decode reads back in the same order. The compact constructor checks every
 * instance, whether broadcast builds it or the codec decodes it. register adds the type to the
 * clientbound play registry, and broadcast picks the recipients and sends the payload.
 */
package com.welnetia.microhid.experimental;

import java.util.HashSet;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Beam segment sent to clients for rendering. */
public record ExperimentalBeamPayload(UUID playerId, Vec3 start, Vec3 end, int mode) implements CustomPacketPayload {
    public static final Type<ExperimentalBeamPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("welnetia_microhid", "experimental_beam"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ExperimentalBeamPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public ExperimentalBeamPayload decode(RegistryFriendlyByteBuf buffer) {
                    // Java evaluates arguments left to right, so the first vector read is start
                    // and the second is end, matching encode.
                    return new ExperimentalBeamPayload(buffer.readUUID(), readVec(buffer), readVec(buffer), buffer.readVarInt());
                }
                @Override
                public void encode(RegistryFriendlyByteBuf buffer, ExperimentalBeamPayload value) {
                    buffer.writeUUID(value.playerId); writeVec(buffer, value.start); writeVec(buffer, value.end); buffer.writeVarInt(value.mode);
                }
                private static Vec3 readVec(RegistryFriendlyByteBuf buffer) {
                    return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
                }
                private static void writeVec(RegistryFriendlyByteBuf buffer, Vec3 vec) {
                    buffer.writeDouble(vec.x); buffer.writeDouble(vec.y); buffer.writeDouble(vec.z);
                }
            };

    public ExperimentalBeamPayload {
        // Decoded packets also pass through here, so malformed data throws. The limit is 100.01
        // squared: the 100-block disruptor range plus a small margin. Only modes 0 and 1 are
        // valid.
        if (!finite(start) || !finite(end) || start.distanceToSqr(end) > 100.01 * 100.01 || mode < 0 || mode > 1) {
            throw new IllegalArgumentException("Invalid experimental beam segment");
        }
    }

    private static boolean finite(Vec3 vec) {
        return Double.isFinite(vec.x) && Double.isFinite(vec.y) && Double.isFinite(vec.z);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(ID, CODEC);
    }

    /**
     * Recipients are the owner plus everyone tracking the owner or the source. The set means a
     * player who tracks both gets only one packet.
     */
    static void broadcast(ServerPlayer owner, Entity source, Vec3 start, Vec3 end, int mode) {
        ExperimentalBeamPayload payload = new ExperimentalBeamPayload(owner.getUUID(), start, end, mode);
        HashSet<ServerPlayer> recipients = new HashSet<>(PlayerLookup.tracking(owner));
        recipients.addAll(PlayerLookup.tracking(source));
        recipients.add(owner);
        for (ServerPlayer player : recipients) {
            // Skips players in a different level from the source and clients that have not
            // registered this payload type.
            if (player.level() == source.level() && ServerPlayNetworking.canSend(player, ID)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }
}
