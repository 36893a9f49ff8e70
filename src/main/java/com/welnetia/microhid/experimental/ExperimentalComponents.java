/*
 * Registers seven item data components that store an experimental weapon's id, shots, firing mode,
 * wear, dash count, cooldown deadline and quarantine flag, each saved with the stack and synced to
 * clients. The static fields register as soon as the class initialises. The reader helpers
 * substitute defaults for absent components and clamp stored values into fixed ranges, so callers
 * never see out-of-range numbers, and broken combines those readings into one check. identify
 * gives a stack its id lazily, and updateModel mirrors a critical state into the first custom
 * model data flag.
 */
package com.welnetia.microhid.experimental;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

public final class ExperimentalComponents {
  public static final DataComponentType<UUID> ID = Registry.register(
          BuiltInRegistries.DATA_COMPONENT_TYPE,
          id("experimental_id"),
          DataComponentType.<UUID>builder().persistent(UUIDUtil.CODEC).networkSynchronized(UUIDUtil.STREAM_CODEC).build());

  public static final DataComponentType<Integer> SHOTS = integer("experimental_shots");
  public static final DataComponentType<Integer> MODE = integer("experimental_mode");
  public static final DataComponentType<Integer> WEAR = integer("experimental_wear");
  public static final DataComponentType<Integer> DASH_USES = integer("experimental_dash_uses");

  public static final DataComponentType<Long> READY_AT = Registry.register(
          BuiltInRegistries.DATA_COMPONENT_TYPE,
          id("experimental_ready_at"),
          DataComponentType.<Long>builder().persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG).build());

  public static final DataComponentType<Boolean> QUARANTINED = Registry.register(
          BuiltInRegistries.DATA_COMPONENT_TYPE,
          id("experimental_quarantined"),
          DataComponentType.<Boolean>builder().persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).build());

  private ExperimentalComponents() {
  }

  private static Identifier id(String name) {
    return Identifier.fromNamespaceAndPath("welnetia_microhid", name);
  }

  private static DataComponentType<Integer> integer(String name) {
    return Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            id(name),
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());
  }

  /**
   * Assigns a random UUID the first time a stack is asked and writes it back, so later calls
   * return the same id; the controller relies on this to spot one id held in several places.
   */
  public static UUID identify(ItemStack stack) {
    UUID id = stack.get(ID);
    if (id == null) {
      id = UUID.randomUUID();
      stack.set(ID, id);
    }
    return id;
  }

  /**
   * A missing component reads as a full load of 5, and stored values outside 0..5 are clamped,
   * e.g. 7 reads as 5 and -1 as 0.
   */
  public static int shots(ItemStack stack) {
    return Math.clamp(stack.getOrDefault(SHOTS, 5), 0, 5);
  }

  public static int mode(ItemStack stack) {
    return Math.clamp(stack.getOrDefault(MODE, 0), 0, 1);
  }

  public static int wear(ItemStack stack) {
    return Math.clamp(stack.getOrDefault(WEAR, 0), 0, 1000);
  }

  public static int dashUses(ItemStack stack) {
    return Math.clamp(stack.getOrDefault(DASH_USES, 0), 0, 5);
  }

  public static long readyAt(ItemStack stack) {
    return stack.getOrDefault(READY_AT, 0L);
  }

  /**
   * A quarantined stack is always broken. Otherwise a particle disruptor is broken only at 0
   * shots, and any other weapon once wear reaches 1000 or dash uses reach 5, e.g. wear 999 with 5
   * dashes is broken.
   */
  public static boolean broken(ItemStack stack) {
    return stack.getOrDefault(QUARANTINED, false)
            || (stack.is(ExperimentalWeapons.PARTICLE_DISRUPTOR)
            ? shots(stack) == 0
            : wear(stack) >= 1000 || dashUses(stack) >= 5);
  }

  /**
   * Only jailbird stacks are changed; flag 0 becomes true once dash uses reach 4 or wear reaches
   * 800.
   */
  public static void updateModel(ItemStack stack) {
    if (!stack.is(ExperimentalWeapons.JAILBIRD)) {
      return;
    }

    boolean critical = dashUses(stack) >= 4 || wear(stack) >= 800;
    CustomModelData previous = stack.getOrDefault(DataComponents.CUSTOM_MODEL_DATA, CustomModelData.EMPTY);
    // With no existing flags and nothing critical, no component is added just to hold false; an
    // existing flag list is kept so a critical flag can be switched back off.
    if (previous.flags().isEmpty() && !critical) {
      return;
    }

    List<Boolean> flags = new ArrayList<>(previous.flags());
    if (flags.isEmpty()) {
      flags.add(critical);
    } else {
      flags.set(0, critical);
    }

    // Writes only on change and keeps the other model data lists, so the per-tick calls leave an
    // unchanged stack untouched.
    if (!flags.equals(previous.flags())) {
      stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
              previous.floats(),
              List.copyOf(flags),
              previous.strings(),
              previous.colors()));
    }
  }

  /**
   * Sets the flag read by broken(), which then reports true whatever the shots or wear.
   */
  static void quarantine(ItemStack stack) {
    stack.set(QUARANTINED, true);
  }
}
