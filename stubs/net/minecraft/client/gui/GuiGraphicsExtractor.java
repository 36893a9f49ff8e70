// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: records GUI fills, blits, texts and items instead of drawing them, written from the mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    /** One recorded drawing: its kind (fill, blit, text, item), what it shows, its rectangle and colour. */
    public record Op(String kind, String detail, int x1, int y1, int x2, int y2, int color) {
        @Override public String toString() {
            return String.format("%s %s [%d,%d -> %d,%d] #%08X", kind, detail, x1, y1, x2, y2, color);
        }
    }

    private final int width, height;
    public final List<Op> ops = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public void fill(RenderPipeline pipeline, int x1, int y1, int x2, int y2, int color) {
        ops.add(new Op("fill", pipeline.name(), Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    /** Draws the w x h region at (u, v) of a texW x texH texture at (x, y). */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        ops.add(new Op("blit", pipeline.name() + " " + texture + " uv " + u + "," + v + " of " + texW + "x" + texH, x, y, x + w, y + h, -1));
    }

    public void text(Font font, String text, int x, int y, int color) {
        ops.add(new Op("text", text, x, y, x + font.width(text), y + 9, color));
    }

    public void item(ItemStack stack, int x, int y) {
        ops.add(new Op("item", stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()), x, y, x + 16, y + 16, -1));
    }
}
