// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: stream codecs of primitive values, written from the mod's calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Only four codecs exist here, while Minecraft's ByteBufCodecs defines many more.
 */
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = of(ByteBuf::readBoolean, ByteBuf::writeBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = of(ByteBuf::readInt, ByteBuf::writeInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = of(FriendlyByteBuf::readVarInt, FriendlyByteBuf::writeVarInt);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = of(buf -> FriendlyByteBuf.readVarLong(buf, 10), FriendlyByteBuf::writeVarLong);

    private ByteBufCodecs() {}

    private static <V> StreamCodec<ByteBuf, V> of(Function<ByteBuf, V> read, BiConsumer<ByteBuf, V> write) {
        return new StreamCodec<>() {
            @Override public V decode(ByteBuf buf) { return read.apply(buf); }
            @Override public void encode(ByteBuf buf, V value) { write.accept(buf, value); }
        };
    }
}
