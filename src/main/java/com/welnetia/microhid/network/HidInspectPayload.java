/*
 * Defines an empty client-to-server request asking the server to run the Micro-HID inspect action
 * for the sending player; register declares the serverbound type and installs the receiver.
 */
package com.welnetia.microhid.network;

import com.welnetia.microhid.item.MicroHidItem;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HidInspectPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HidInspectPayload> ID = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("welnetia_microhid", "hid_inspect"));

    /**
     * A unit codec writes no bytes and always decodes to this same empty instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HidInspectPayload> CODEC = StreamCodec.unit(new HidInspectPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(ID, CODEC);

        // The player comes from the connection context, not the payload, so the request carries no
        // data to check.
        ServerPlayNetworking.registerGlobalReceiver(ID, (packet, context) -> MicroHidItem.requestInspect(context.player()));
    }
}
