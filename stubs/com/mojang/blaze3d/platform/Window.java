// Stand-in for com.mojang.blaze3d.platform.Window: only the GUI-scaled size, written from the mod's calls.
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth = 480, guiScaledHeight = 270;

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }
}
