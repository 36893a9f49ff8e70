// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens: the screen factory for each menu type, written from the mod's calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, S extends AbstractContainerScreen<M>> {
        S create(M menu, Inventory inventory, Component title);
    }

    public static <M extends AbstractContainerMenu, S extends AbstractContainerScreen<M>> void register(MenuType<? extends M> type, ScreenConstructor<M, S> constructor) {
        SCREENS.put(type, constructor);
    }

    /** Opens the registered screen for a menu that the server opened; null (nothing opened) when none is registered. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> AbstractContainerScreen<M> create(MenuType<M> type, M menu, Inventory inventory, Component title) {
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(type);
        if (constructor == null) return null;
        AbstractContainerScreen<M> screen = constructor.create(menu, inventory, title);
        Minecraft.getInstance().setScreen(screen);
        return screen;
    }
}
