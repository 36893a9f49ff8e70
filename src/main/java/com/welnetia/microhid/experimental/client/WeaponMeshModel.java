/*
 * Adds a custom item model type whose JSON names one of a fixed set of mesh resources, and renders
 * those items from meshes loaded at resource reload. init puts the codec into ItemModels.ID_MAPPER
 * under TYPE and registers a client reload listener, so JSON using this type only decodes once
 * init has run. The listener reads each mesh on a background executor, then builds one
 * WeaponMeshRenderer per mesh and publishes them by replacing the static loaded map. Each baked
 * model looks up its renderer on every update, falls back to the missing item model when none is
 * loaded, and caches a wrapper that is rebuilt whenever the renderer instance changes.
 */
package com.welnetia.microhid.experimental.client;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleResourceReloadListener;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.renderer.item.SpecialModelWrapper;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.slf4j.Logger;

/** Renders an item from its loaded weapon mesh, or falls back to the missing item model. */
@Environment(EnvType.CLIENT)
public final class WeaponMeshModel implements ItemModel {
    /**
     * TYPE is both the key of the codec in ItemModels.ID_MAPPER and the Fabric id of the reload
     * listener.
     */
    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("welnetia_microhid", "weapon_mesh");

    /**
     * Maps a short name to a resource path; "jailbird" becomes
     * welnetia_microhid:models/item/jailbird_mesh.json.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("welnetia_microhid", "models/item/" + path + "_mesh.json");
    }

    /**
     * The codec rejects any model id outside this set and the listener loads only these ids, so a
     * new mesh must be added here to be accepted or loaded.
     */
    private static final Set<Identifier> MODELS = Set.of(
            id("particle_disruptor"), id("jailbird"), id("jailbird_critical"),
            id("micro_hid"), id("hid_pedestal"), id("micro_hid_mounted"));

    /** Returns the loaded renderer for a mesh model, or null when it is not loaded. */
    static public NoDataSpecialModelRenderer renderer(Identifier model) {
        // Reads whichever map is current at call time, so the result can differ before and after a
        // reload.
        return loaded.get(model);
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Replaced as a whole by apply and never changed in place; volatile so the render thread sees
     * the new map. It starts empty, so every model falls back to the missing model until the first
     * reload finishes.
     */
    private static volatile Map<Identifier, WeaponMeshRenderer> loaded = Map.of();
    /**
     * Only read and written inside the synchronized init.
     */
    private static boolean initialized;

    private final ItemModel missing;
    private final Material.Baked particle;
    private final Identifier model;
    private final Matrix4fc transformation;
    /**
     * previous is the renderer delegate was built from, compared by identity; both start null and
     * are filled by the first update that finds a loaded renderer.
     */
    private WeaponMeshRenderer previous;
    private ItemModel delegate;

    private WeaponMeshModel(ItemModel.BakingContext context, Matrix4fc transformation, Identifier model) {
        this.model = model;
        // Copies the matrix so later changes to the caller's matrix do not reach this model.
        this.transformation = new Matrix4f(transformation);
        this.missing = context.missingItemModel(transformation);
        // The missing block model part's particle material serves as the particle for the wrapped
        // mesh.
        this.particle = context.blockModelBaker().missingBlockModelPart().particleMaterial();
    }

    static public synchronized void init() {
        if (initialized) return;
        ItemModels.ID_MAPPER.put(TYPE, Unbaked.CODEC);
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(new ReloadListener());
        initialized = true;
    }

    @Override
    public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
            ItemDisplayContext display, ClientLevel level, ItemOwner owner, int seed) {
        // Looking the renderer up on every update lets a reload take effect without baking the
        // item models again.
        WeaponMeshRenderer current = loaded.get(model);
        if (current == null) {
            missing.update(state, stack, resolver, display, level, owner, seed);
            return;
        }
        ItemModel active = delegate;
        // A reload creates new renderer instances, so this identity check rebuilds the wrapper
        // once per reload and on the first update, and reuses it otherwise.
        if (current != previous) {
            active = new SpecialModelWrapper(current,
                    new ModelRenderProperties(current.data.usesBlockLight, particle, current.data.display),
                    transformation);
            previous = current;
            delegate = active;
        }
        active.update(state, stack, resolver, display, level, owner, seed);
    }

    public record Unbaked(Identifier model) implements ItemModel.Unbaked {
        /**
         * Decodes a "model" field and accepts it only if it is in MODELS; for example
         * welnetia_microhid:models/item/jailbird_mesh.json passes, while any other id yields an
         * error result naming it.
         */
        public static final MapCodec<WeaponMeshModel.Unbaked> CODEC =
                Identifier.CODEC.validate(id -> MODELS.contains(id)
                        ? DataResult.success(id) : DataResult.error(() -> "Unknown weapon mesh model: " + id))
                        .fieldOf("model").xmap(WeaponMeshModel.Unbaked::new, WeaponMeshModel.Unbaked::model);

        @Override public MapCodec<? extends ItemModel.Unbaked> type() {
            return CODEC;
        }

        /**
         * Nothing is resolved here because the meshes are read by the reload listener, not through
         * model dependencies.
         */
        @Override public void resolveDependencies(ResolvableModel.Resolver resolver) {}

        @Override public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transformation) {
            return new WeaponMeshModel(context, transformation, model);
        }
    }

    private static final class ReloadListener implements SimpleResourceReloadListener<Map<Identifier, WeaponMeshData>> {
        @Override public Identifier getFabricId() {
            return TYPE;
        }

        @Override public CompletableFuture<Map<Identifier, WeaponMeshData>> load(ResourceManager resources,
                Executor executor) {
            // Each mesh is read on its own: a missing resource or a read failure is logged and
            // skipped, so the other meshes still load and the failed one keeps falling back to the
            // missing model.
            return CompletableFuture.supplyAsync(() -> {
                Map<Identifier, WeaponMeshData> result = new HashMap<>();
                for (Identifier model : MODELS) {
                    try (BufferedReader input = resources.openAsReader(model)) {
                        result.put(model, WeaponMeshData.read(input));
                    } catch (IOException | RuntimeException e) {
                        LOGGER.error("Unable to load original weapon mesh {}; using missing item model", model, e);
                    }
                }
                return Map.copyOf(result);
            }, executor);
        }

        @Override public CompletableFuture<Void> apply(Map<Identifier, WeaponMeshData> data,
                ResourceManager resources, Executor executor) {
            // Ids that failed in load are absent from data, so they stay absent from the published
            // map.
            return CompletableFuture.runAsync(() -> {
                Map<Identifier, WeaponMeshRenderer> result = new HashMap<>();
                data.forEach((model, mesh) -> {
                    result.put(model, new WeaponMeshRenderer(mesh));
                    LOGGER.info("Loaded original weapon mesh {}: {} triangles, {} parts, {} materials",
                            model, mesh.triangleCount, mesh.parts.length, mesh.materials.length);
                });
                // A single assignment publishes the new map, so readers see either the old map or
                // the complete new one.
                loaded = Map.copyOf(result);
            }, executor);
        }
    }
}
