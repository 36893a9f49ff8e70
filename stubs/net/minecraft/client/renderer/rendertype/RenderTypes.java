// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes: the render types the mod submits with, written from the mod's calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/**
 * Each type here is only a name plus an optional texture, unlike the game's render types, which
 * carry their drawing setup.
 */
public final class RenderTypes {
    public static final RenderType LINES_TRANSLUCENT = new RenderType("lines_translucent", null);
    private static final RenderType LIGHTNING = new RenderType("lightning", null);
    private static final RenderType ENTITY_GLINT = new RenderType("entity_glint", null);

    public static RenderType lightning() { return LIGHTNING; }

    public static RenderType entityGlint() { return ENTITY_GLINT; }

    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture); }

    public static RenderType entityTranslucentEmissive(Identifier texture, boolean outline) {
        return new RenderType(outline ? "entity_translucent_emissive_outline" : "entity_translucent_emissive", texture);
    }

    public static RenderType outline(Identifier texture) { return new RenderType("outline", texture); }
}
