// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModels: the item model types by id (ID_MAPPER) and the plain "minecraft:model" type, written from the mod's calls.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class ItemModels {
    public static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");
    public static final Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> ID_MAPPER = new HashMap<>();

    static {
        // Only these two model types are registered here, so any other type, such as select or
        // range_dispatch, fails to decode, while the game registers many more.
        ID_MAPPER.put(Identifier.withDefaultNamespace("model"), PlainUnbaked.CODEC);
        ID_MAPPER.put(Identifier.withDefaultNamespace("condition"), ConditionUnbaked.CODEC);
    }

    /** Decodes {"type": id, ...} through the codec registered for the type. */
    public static ItemModel.Unbaked decode(JsonObject json) {
        Identifier type = Identifier.parse(json.get("type").getAsString());
        MapCodec<? extends ItemModel.Unbaked> codec = ID_MAPPER.get(type);
        if (codec == null) throw new IllegalArgumentException("Unknown item model type: " + type);
        return codec.decode(json).getOrThrow();
    }

    /** A model drawn from a model file; submitted by its id. */
    public record Plain(Identifier model, Matrix4fc transformation) implements ItemModel {
        @Override public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext display,
                ClientLevel level, ItemOwner owner, int seed) {
            ItemStackRenderState.Layer layer = state.newLayer();
            layer.setupModel(model);
            layer.setLocalTransform(transformation);
        }
    }

    record PlainUnbaked(Identifier model) implements ItemModel.Unbaked {
        static final MapCodec<PlainUnbaked> CODEC = Identifier.CODEC.fieldOf("model").xmap(PlainUnbaked::new, PlainUnbaked::model);

        @Override public MapCodec<? extends ItemModel.Unbaked> type() { return CODEC; }

        @Override public void resolveDependencies(ResolvableModel.Resolver resolver) { resolver.markDependency(model); }

        @Override public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transformation) { return new Plain(model, new Matrix4f(transformation)); }
    }

    /** "minecraft:condition" on minecraft:custom_model_data: the stack's flag at index picks on_true or on_false. */
    record ConditionUnbaked(int index, ItemModel.Unbaked onTrue, ItemModel.Unbaked onFalse) implements ItemModel.Unbaked {
        /**
         * This stub accepts only the custom_model_data property, while the game's condition model
         * also supports other properties.
         */
        static final MapCodec<ConditionUnbaked> CODEC = json -> !json.get("property").getAsString().equals("minecraft:custom_model_data")
                ? com.mojang.serialization.DataResult.error(() -> "Unknown condition property " + json.get("property"))
                : com.mojang.serialization.DataResult.success(new ConditionUnbaked(json.has("index") ? json.get("index").getAsInt() : 0,
                        decode(json.getAsJsonObject("on_true")), decode(json.getAsJsonObject("on_false"))));

        @Override public MapCodec<? extends ItemModel.Unbaked> type() { return CODEC; }

        @Override public void resolveDependencies(ResolvableModel.Resolver resolver) { onTrue.resolveDependencies(resolver); onFalse.resolveDependencies(resolver); }

        @Override public ItemModel bake(ItemModel.BakingContext context, Matrix4fc t) {
            ItemModel yes = onTrue.bake(context, t), no = onFalse.bake(context, t);
            return (state, stack, resolver, display, level, owner, seed) -> {
                var flags = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_MODEL_DATA, net.minecraft.world.item.component.CustomModelData.EMPTY).flags();
                (index < flags.size() && flags.get(index) ? yes : no).update(state, stack, resolver, display, level, owner, seed);
            };
        }
    }
}
