// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModelResolver: finds an item's model in assets/<ns>/items/<item>.json and lets it fill a render state, written from the mod's calls.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemModelResolver {
    private static final Logger LOGGER = LoggerFactory.getLogger(ItemModelResolver.class);
    private final ItemModel.BakingContext context = new ItemModel.BakingContext(
            new ItemModel.BlockBaker(new ItemModel.BlockPart(new Material.Baked(new Material(ItemModels.MISSING)))));
    private final Map<Identifier, ItemModel> models = new HashMap<>();

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext display, Level level, ItemOwner owner, int seed) {
        state.clear();
        if (stack.isEmpty()) return;
        state.displayContext = display;
        Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        models.computeIfAbsent(item, this::load).update(state, stack, this, display, level instanceof ClientLevel client ? client : null, owner, seed);
    }

    /** Decodes and bakes the item's model definition; a missing or broken one gives the missing model. */
    private ItemModel load(Identifier item) {
        String path = "assets/" + item.getNamespace() + "/items/" + item.getPath() + ".json";
        // This stub reads the definition from the classpath the first time the item is drawn and
        // caches it, while the game loads and bakes every item definition from its resource packs
        // on resource reload.
        try (InputStream in = ItemModelResolver.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("No item model definition " + path);
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            ItemModel.Unbaked unbaked = ItemModels.decode(json.getAsJsonObject("model"));
            unbaked.resolveDependencies(model -> LOGGER.debug("{} uses model {}", item, model));
            return unbaked.bake(context, new Matrix4f());
        } catch (Exception e) {
            LOGGER.warn("Using the missing model for {}: {}", item, e.getMessage());
            return context.missingItemModel(new Matrix4f());
        }
    }
}
