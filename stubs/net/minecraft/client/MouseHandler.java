// Stand-in for Minecraft's net.minecraft.client.MouseHandler: button state, queued clicks and cursor grab, written from the mod's calls.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private final boolean[] down = new boolean[3];
    private final int[] clicks = new int[3];
    private boolean grabbed;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A button event from the window: button 0 left, 1 right, 2 middle; action GLFW_PRESS or GLFW_RELEASE. */
    public void onButton(int button, int action) {
        if (button < 0 || button >= down.length) return;
        boolean press = action == GLFW.GLFW_PRESS;
        if (press && !grabbed && minecraft.screen == null) {
            // A click into the game window only grabs the cursor.
            grabMouse();
            return;
        }
        down[button] = press;
        if (press && grabbed) clicks[button]++;
    }

    boolean consumeClick(int button) {
        if (clicks[button] == 0) return false;
        clicks[button]--;
        return true;
    }

    public boolean isLeftPressed() { return down[0]; }

    public boolean isRightPressed() { return down[1]; }

    public boolean isMiddlePressed() { return down[2]; }

    public boolean isMouseGrabbed() { return grabbed; }

    public void grabMouse() { grabbed = true; }

    /** Frees the cursor; buttons held so far count as released. */
    public void releaseMouse() {
        grabbed = false;
        java.util.Arrays.fill(down, false);
        java.util.Arrays.fill(clicks, 0);
    }
}
