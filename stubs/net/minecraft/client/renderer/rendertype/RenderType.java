// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType: a named way of drawing, with its texture if any, written from the mod's calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
    @Override public String toString() { return texture == null ? name : name + "(" + texture + ")"; }
}
