// Stand-in host part: the packet wire between the server and the local client. Payloads are encoded with their
// registered StreamCodec when sent, queued, then decoded and handed to the registered receiver when the host delivers.
package standin;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class Wire {
    /** One payload sent: clientbound to player, or serverbound from player; bytes is its encoded size. */
    public record Packet(boolean clientbound, ServerPlayer player, CustomPacketPayload payload, int bytes) {
    }

    private record Queued(ServerPlayer player, CustomPacketPayload.Type<?> type, RegistryFriendlyByteBuf buf) {
    }

    public static final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> CLIENTBOUND = new HashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> SERVERBOUND = new HashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new HashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new HashMap<>();
    /** Every payload sent, both ways, in order; the host reads and clears it. */
    public static final List<Packet> LOG = new ArrayList<>();
    /** Payloads sent to players that have no client here: kept, never delivered. */
    public static final List<Packet> NO_CLIENT = new ArrayList<>();
    /** The server player whose client is the local one; null while no client is connected. Set by the host. */
    public static ServerPlayer local;
    private static final ArrayDeque<Queued> TO_CLIENT = new ArrayDeque<>();
    private static final ArrayDeque<Queued> TO_SERVER = new ArrayDeque<>();

    private Wire() {
    }

    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = encode(CLIENTBOUND, payload);
        Packet packet = new Packet(true, player, payload, buf.readableBytes());
        LOG.add(packet);
        if (player != null && player == local) TO_CLIENT.add(new Queued(player, payload.type(), buf));
        else NO_CLIENT.add(packet);
    }

    public static void toServer(CustomPacketPayload payload) {
        if (local == null) throw new IllegalStateException("Cannot send packets when not in game");
        RegistryFriendlyByteBuf buf = encode(SERVERBOUND, payload);
        LOG.add(new Packet(false, local, payload, buf.readableBytes()));
        TO_SERVER.add(new Queued(local, payload.type(), buf));
    }

    /** Decodes every queued serverbound payload and calls its server receiver with the sender; returns how many. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int deliverToServer() {
        int count = 0;
        for (Queued q; (q = TO_SERVER.poll()) != null; count++) {
            CustomPacketPayload payload = decode(SERVERBOUND, q);
            ServerPlayNetworking.PlayPayloadHandler handler = SERVER_RECEIVERS.get(q.type);
            if (handler != null) handler.receive(payload, new ServerPlayNetworking.Context(q.player));
        }
        return count;
    }

    /** Decodes every queued clientbound payload and calls its client receiver; returns how many. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int deliverToClient() {
        int count = 0;
        for (Queued q; (q = TO_CLIENT.poll()) != null; count++) {
            CustomPacketPayload payload = decode(CLIENTBOUND, q);
            ClientPlayNetworking.PlayPayloadHandler handler = CLIENT_RECEIVERS.get(q.type);
            if (handler != null) handler.receive(payload, new ClientPlayNetworking.Context(Minecraft.getInstance()));
        }
        return count;
    }

    /** Drops what is still queued both ways (the connection closed). */
    public static void clearQueues() {
        TO_CLIENT.clear();
        TO_SERVER.clear();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RegistryFriendlyByteBuf encode(Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs,
            CustomPacketPayload payload) {
        StreamCodec codec = codecs.get(payload.type());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for this direction");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        return buf;
    }

    private static CustomPacketPayload decode(Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs, Queued q) {
        CustomPacketPayload payload = (CustomPacketPayload) codecs.get(q.type).decode(q.buf);
        if (q.buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + q.type.id() + " left " + q.buf.readableBytes() + " bytes unread");
        }
        return payload;
    }
}
