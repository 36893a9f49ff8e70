// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: finds resources by id (<root>/<namespace>/<path>).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

public interface ResourceManager {
    /** Every copy of the resource, lowest priority first. */
    List<Resource> getResourceStack(Identifier id);

    /** The copy with the highest priority. */
    default Resource getResourceOrThrow(Identifier id) throws FileNotFoundException {
        List<Resource> stack = getResourceStack(id);
        if (stack.isEmpty()) throw new FileNotFoundException(id.toString());
        return stack.getLast();
    }

    default BufferedReader openAsReader(Identifier id) throws IOException {
        return getResourceOrThrow(id).openAsReader();
    }

    /** Resources of the given type on the class path; an earlier class path entry has the higher priority. */
    static ResourceManager classPath(PackType type) {
        return id -> {
            List<Resource> stack = new ArrayList<>();
            try {
                for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources(
                        type.getDirectory() + "/" + id.getNamespace() + "/" + id.getPath()))) {
                    stack.addFirst(new Resource(url));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return stack;
        };
    }
}
