// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.SimpleResourceReloadListener: reload as load, then apply.
package net.fabricmc.fabric.api.resource;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

public interface SimpleResourceReloadListener<T> extends IdentifiableResourceReloadListener {
    CompletableFuture<T> load(ResourceManager manager, Executor executor);

    CompletableFuture<Void> apply(T data, ResourceManager manager, Executor executor);

    /** Loads on the prepare executor, waits at the barrier, then applies on the apply executor. */
    @Override
    default CompletableFuture<Void> reload(PreparableReloadListener.SharedState state, Executor prepareExecutor,
            PreparableReloadListener.PreparationBarrier barrier, Executor applyExecutor) {
        ResourceManager manager = state.resourceManager();
        return load(manager, prepareExecutor).thenCompose(barrier::wait).thenCompose(data -> apply(data, manager, applyExecutor));
    }
}
