// Stand-in for Minecraft's net.minecraft.advancements.AdvancementHolder: an advancement's id and criteria, read from data/<ns>/advancement/<path>.json.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public record AdvancementHolder(Identifier id, Set<String> criteria) {
    /** The advancement defined on the class path, or null when there is none. */
    public static AdvancementHolder load(Identifier id) {
        Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), "advancement/" + id.getPath() + ".json");
        try (Reader reader = ResourceManager.classPath(PackType.SERVER_DATA).openAsReader(file)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            return new AdvancementHolder(id, Set.copyOf(json.getAsJsonObject("criteria").keySet()));
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read advancement " + id, e);
        }
    }
}
