// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: an io.netty heap ByteBuf with var-int and UUID helpers, written from the mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.util.UUID;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    /** Starts with a copy of the source's readable bytes; reads and writes then go to this buffer. */
    public FriendlyByteBuf(ByteBuf source) {
        super(UnpooledByteBufAllocator.DEFAULT, ByteBufUtil.getBytes(source), Integer.MAX_VALUE);
    }

    /** 7 bits a byte, low bits first, high bit set while more bytes follow; a negative int takes five bytes. */
    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) throw new IllegalArgumentException("VarInt too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
    }

    public static void writeVarInt(ByteBuf buf, int value) { writeVarLong(buf, value & 0xFFFFFFFFL); }

    public static int readVarInt(ByteBuf buf) { return (int) readVarLong(buf, 5); }

    public static void writeUUID(ByteBuf buf, UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
    }

    public static UUID readUUID(ByteBuf buf) { return new UUID(buf.readLong(), buf.readLong()); }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() { return readVarInt(this); }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeUUID(this, id);
        return this;
    }

    public UUID readUUID() { return readUUID(this); }
}
