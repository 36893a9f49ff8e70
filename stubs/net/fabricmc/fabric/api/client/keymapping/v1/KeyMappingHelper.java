// Stand-in for Fabric API's net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper, written from the mod's calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    /** Adds the mod's key mapping to the game's keys (the host presses them) and returns it. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (MAPPINGS.contains(mapping)) throw new IllegalArgumentException("Key mapping registered twice");
        MAPPINGS.add(mapping);
        return mapping;
    }

    /** The registered key mappings, in order (for the host). */
    public static List<KeyMapping> registered() {
        return Collections.unmodifiableList(MAPPINGS);
    }
}
