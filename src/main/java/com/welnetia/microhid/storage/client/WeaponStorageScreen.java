/*
 * Draws the weapon storage background at 176 by 133 pixels and places the inventory label above
 * the player rows; the title, labels and slots come from AbstractContainerScreen and
 * WeaponStorageMenu.
 */
package com.welnetia.microhid.storage.client;

import com.welnetia.microhid.storage.WeaponStorageMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen of the weapon storage menu: the background with the title and the inventory labels.
 */
public final class WeaponStorageScreen extends AbstractContainerScreen<WeaponStorageMenu> {
    private static final Identifier BACKGROUND = Identifier.fromNamespaceAndPath("welnetia_microhid", "textures/gui/container/weapon_storage.png");
    /**
     * These must match the texture's pixel size, because blit maps the whole image 1:1 onto the
     * screen area.
     */
    private static final int WIDTH = 176, HEIGHT = 133;

    public WeaponStorageScreen(WeaponStorageMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
        // The inventory label sits just above the player's inventory rows.
        this.inventoryLabelY = HEIGHT - 94;
    }

    @Override
    protected void extractBackground(GuiGraphicsExtractor gfx, float partialTick, int mouseX, int mouseY) {
        // Copies the 176 by 133 texture region starting at 0,0 to the screen's leftPos and topPos.
        gfx.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0f, 0f, WIDTH, HEIGHT, WIDTH, HEIGHT);
    }
}
