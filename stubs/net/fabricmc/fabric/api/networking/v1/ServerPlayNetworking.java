// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: sends over standin.Wire.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.Wire;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** Returns false (keeping the first) if a receiver is already registered for the type. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!Wire.SERVERBOUND.containsKey(type)) {
            throw new IllegalArgumentException("No serverbound payload type registered for " + type.id());
        }
        return Wire.SERVER_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** True when the player's client takes the type: every client here runs this mod, so when it registered a receiver. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return Wire.CLIENT_RECEIVERS.containsKey(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Wire.toClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a server receiver learns about the packet: the player who sent it. */
    public record Context(ServerPlayer player) {
    }
}
