// Stand-in for Minecraft's net.minecraft.core.UUIDUtil: codecs for UUIDs, written from the mod's calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /** As its usual text form, e.g. "0f0e...-...". */
    public static final Codec<UUID> CODEC = json -> Codec.STRING.parse(json).flatMap(text -> {
        try {
            return DataResult.success(UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Not a UUID: " + text);
        }
    });
    /** Two longs: most then least significant bits. */
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = new StreamCodec<>() {
        @Override public UUID decode(ByteBuf buf) { return FriendlyByteBuf.readUUID(buf); }
        @Override public void encode(ByteBuf buf, UUID id) { FriendlyByteBuf.writeUUID(buf, id); }
    };

    private UUIDUtil() {}
}
