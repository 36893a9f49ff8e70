// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: sends over standin.Wire.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.Wire;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** Returns false (keeping the first) if a receiver is already registered for the type. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!Wire.CLIENTBOUND.containsKey(type)) {
            throw new IllegalArgumentException("No clientbound payload type registered for " + type.id());
        }
        return Wire.CLIENT_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** True while connected to a server that has a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Wire.local != null && Wire.SERVER_RECEIVERS.containsKey(type);
    }

    /** Throws when not connected. */
    public static void send(CustomPacketPayload payload) {
        Wire.toServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a client receiver gets with the packet: the client. */
    public record Context(Minecraft client) {
    }
}
