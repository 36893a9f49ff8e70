// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a menu's screen that records its background, labels and slot items, written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> {
    protected final T menu;
    protected final Component title;
    protected final Component playerInventoryTitle = Component.translatable("container.inventory");
    protected int imageWidth = 176, imageHeight = 166;
    protected int titleLabelX = 8, titleLabelY = 6, inventoryLabelX = 8, inventoryLabelY = imageHeight - 94;
    protected int leftPos, topPos;
    public int width, height;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        this.menu = menu;
        this.title = title;
    }

    /** Sizes the screen to the GUI and centres the image in it. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /**
     * Records only the background, two labels and slot items; the mouse reaches extractBackground
     * alone, whereas Minecraft's container screen also highlights the hovered slot and draws its
     * tooltip and carried item.
     */
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        extractBackground(gfx, partialTick, mouseX, mouseY);
        var font = Minecraft.getInstance().font;
        gfx.text(font, title.getString(), leftPos + titleLabelX, topPos + titleLabelY, 0xFF404040);
        gfx.text(font, playerInventoryTitle.getString(), leftPos + inventoryLabelX, topPos + inventoryLabelY, 0xFF404040);
        for (Slot slot : menu.slots) {
            if (slot.hasItem()) gfx.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
    }

    protected abstract void extractBackground(GuiGraphicsExtractor gfx, float partialTick, int mouseX, int mouseY);
}
