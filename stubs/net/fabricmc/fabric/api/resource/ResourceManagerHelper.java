// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.ResourceManagerHelper: the reload listeners of one pack type.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.packs.PackType;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new HashMap<>();
    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    /** Keeps the listener; its id must be new for this pack type. */
    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener other : listeners) {
            if (other.getFabricId().equals(listener.getFabricId())) {
                throw new IllegalArgumentException("Reload listener " + listener.getFabricId() + " registered twice");
            }
        }
        listeners.add(listener);
    }

    /** The listeners in registration order (the host runs them at start). */
    public List<IdentifiableResourceReloadListener> listeners() {
        return Collections.unmodifiableList(listeners);
    }
}
