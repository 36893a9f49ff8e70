// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty: a block state property over some constants of an enum.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class EnumProperty<E extends Enum<E>> extends Property<E> {
    private EnumProperty(String name, Class<E> type, List<E> values) {
        super(name, type, values);
    }

    @SafeVarargs
    public static <E extends Enum<E>> EnumProperty<E> create(String name, Class<E> type, E... values) {
        return new EnumProperty<>(name, type, List.of(values.length == 0 ? type.getEnumConstants() : values));
    }
}
