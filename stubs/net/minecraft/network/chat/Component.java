// Stand-in for Minecraft's net.minecraft.network.chat.Component: literal or translated text; translations come from assets/<ns>/lang/en_us.json on the class path.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private final String text;
    private final Object[] args;
    private final boolean translate;

    private Component(String text, Object[] args, boolean translate) {
        this.text = text;
        this.args = args;
        this.translate = translate;
    }

    public static Component literal(String text) { return new Component(text, new Object[0], false); }

    public static Component translatable(String key, Object... args) { return new Component(key, args, true); }

    /** The plain text: a translation has its %s / %1$s arguments filled in; an unknown key shows as itself. */
    public String getString() {
        if (!translate) return text;
        String pattern = translation(text);
        if (pattern == null) return text;
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String arg;
            if (m.group(2).equals("%")) arg = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object value = i >= 0 && i < args.length ? args[i] : "";
                arg = value instanceof Component c ? c.getString() : String.valueOf(value);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(arg));
        }
        return m.appendTail(out).toString();
    }

    /** Looks for the key in the language file of each namespace the key names, e.g. "item.ns.name" in ns. */
    private static String translation(String key) {
        synchronized (LANGUAGES) {
            for (String part : key.split("\\.")) {
                String value = LANGUAGES.computeIfAbsent(part, Component::load).get(key);
                if (value != null) return value;
            }
        }
        return null;
    }

    private static Map<String, String> load(String namespace) {
        Map<String, String> map = new HashMap<>();
        // Only en_us.json is read in this stub, unlike Minecraft, where the client translates with
        // the language the player has selected.
        Identifier file = Identifier.tryParse(namespace + ":lang/en_us.json");
        if (file == null) return map;
        try (Reader reader = ResourceManager.classPath(PackType.CLIENT_RESOURCES).openAsReader(file)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) map.put(e.getKey(), e.getValue().getAsString());
        } catch (IOException e) {
            // no language file for this namespace
        }
        return map;
    }

    /**
     * toString gives the filled-in plain text in this stub, unlike Minecraft, whose components
     * print their contents, style and siblings.
     */
    @Override public String toString() { return getString(); }
}
