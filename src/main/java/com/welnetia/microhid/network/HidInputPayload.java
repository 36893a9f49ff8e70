/*
 * Carries the client's two fire-button states to the server and hands them to the sending player's
 * HID tracker. register both declares the packet's codec and installs the receiver, so it must run
 * once before clients send this payload.
 */
package com.welnetia.microhid.network;

import com.welnetia.microhid.WelnetiaMicroHidMod;
import com.welnetia.microhid.item.MicroHidItem;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client -> server: whether the light and heavy fire inputs are held while holding the HID.
 */
public record HidInputPayload(boolean lightHeld, boolean heavyHeld) implements CustomPacketPayload
{
    public static final Type<HidInputPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("welnetia_microhid", "hid_input"));

    /**
     * Encoded as two booleans with light first; the record's component order must match.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HidInputPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, HidInputPayload::lightHeld,
            ByteBufCodecs.BOOL, HidInputPayload::heavyHeld,
            HidInputPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return ID;
    }

    public static void register()
    {
        PayloadTypeRegistry.serverboundPlay().register(ID, CODEC);
        // context.player() is the connection that sent the packet, so a client can only set its
        // own input.
        ServerPlayNetworking.registerGlobalReceiver(ID, (payload, context) ->
        {
            ServerPlayer player = context.player();
            // Input is ignored unless the HID is in the main hand.
            if (!player.getMainHandItem().is(WelnetiaMicroHidMod.MICRO_HID))
            {
                return;
            }
            // Each packet sends both flags together, so releasing light while heavy stays held
            // arrives as (false, true).
            MicroHidItem.getTracker(player).setInput(payload.lightHeld(), payload.heavyHeld());
        });
    }
}
