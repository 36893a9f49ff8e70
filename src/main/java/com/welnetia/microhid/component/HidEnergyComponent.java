/*
 * Keeps a per-item-stack energy level as a registered data component, saved with Codec.INT and
 * synced to clients with ByteBufCodecs.INT; getEnergy reads it, setEnergy clamps and writes it,
 * and consume and isDepleted are built on those two.
 */
package com.welnetia.microhid.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Helpers for the per-stack HID energy {@code int 0~100} data component.
 * Values are always clamped to {@code 0..MAX_ENERGY} when written.
 */
public class HidEnergyComponent {
    /**
     * Registered in a static initializer, so the component type exists as soon as this class is
     * first loaded.
     */
    public static final DataComponentType<Integer> HID_ENERGY =
            Registry.register(
                    BuiltInRegistries.DATA_COMPONENT_TYPE,
                    Identifier.fromNamespaceAndPath("welnetia_microhid", "hid_energy"),
                    DataComponentType.<Integer>builder()
                            .persistent(Codec.INT)
                            .networkSynchronized(ByteBufCodecs.INT)
                            .build()
            );

    /** Full battery 0~100. */
    public static final int MAX_ENERGY = 100;

    public static int getEnergy(ItemStack stack) {
        // A stack without the component reads as full, so fresh items start at 100.
        return stack.getOrDefault(HID_ENERGY, MAX_ENERGY);
    }

    public static void setEnergy(ItemStack stack, int energy) {
        stack.set(HID_ENERGY, Math.clamp(energy, 0, MAX_ENERGY));
    }

    public static void consume(ItemStack stack, int amount) {
        // Energy 30 minus 50 gives -20, which setEnergy stores as 0; a negative amount adds
        // energy, capped at 100.
        setEnergy(stack, getEnergy(stack) - amount);
    }

    public static boolean isDepleted(ItemStack stack) {
        // True at 0, the floor that consume bottoms out at.
        return getEnergy(stack) <= 0;
    }
}
