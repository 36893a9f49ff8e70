// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: a listener reloaded in a prepare and an apply step.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(SharedState state, Executor prepare, PreparationBarrier barrier, Executor apply);

    /** What every listener of one reload shares. */
    record SharedState(ResourceManager resourceManager) {}

    /** Holds prepared data until every listener has prepared. */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T prepared);
    }
}
