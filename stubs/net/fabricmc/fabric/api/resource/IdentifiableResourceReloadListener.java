// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener, written from the mod's calls.
package net.fabricmc.fabric.api.resource;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/** A reload listener with an id. */
public interface IdentifiableResourceReloadListener extends PreparableReloadListener {
    Identifier getFabricId();
}
