// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: the buffer play packets are coded over, written from the mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
