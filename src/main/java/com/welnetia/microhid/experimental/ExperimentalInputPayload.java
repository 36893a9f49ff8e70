/*
 * Carries a client's four key states to the server. register declares the serverbound channel with
 * a codec that writes the four booleans in field order. It also installs a receiver that passes
 * them, with the sending player, to ExperimentalController.input, so register must run before any
 * packet on this channel is handled.
 */
package com.welnetia.microhid.experimental;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ExperimentalInputPayload(boolean attack, boolean use, boolean alternate, boolean inspect)
        implements CustomPacketPayload {
  public static final Type<ExperimentalInputPayload> ID = new Type<>(
          Identifier.fromNamespaceAndPath("welnetia_microhid", "experimental_input"));

  /**
   * Field order here is the wire order; a reordering changes how existing senders' bytes are read.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, ExperimentalInputPayload> CODEC = StreamCodec.composite(
          ByteBufCodecs.BOOL, ExperimentalInputPayload::attack,
          ByteBufCodecs.BOOL, ExperimentalInputPayload::use,
          ByteBufCodecs.BOOL, ExperimentalInputPayload::alternate,
          ByteBufCodecs.BOOL, ExperimentalInputPayload::inspect,
          ExperimentalInputPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return ID;
  }

  public static void register() {
    PayloadTypeRegistry.serverboundPlay().register(ID, CODEC);
    ServerPlayNetworking.registerGlobalReceiver(ID, (payload, context) ->
            ExperimentalController.input(context.player(), payload.attack(), payload.use(), payload.alternate(), payload.inspect()));
  }
}
