// Stand-in for Minecraft's net.minecraft.client.gui.Font: text measures for the recording GUI, written from the mod's calls.
package net.minecraft.client.gui;

public class Font {
    /** Every glyph is taken as 6 px wide (5 px plus 1 px spacing). */
    public int width(String text) { return text.length() * 6; }
}
