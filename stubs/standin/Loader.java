// Stand-in host part: the in-game half of the loader (Fabric Loader's role). Runs inside a game class loader made by
// standin.Boot: creates the `main` entrypoints of fabric.mod.json and calls them, then the `client` ones, then runs
// the resource reload listeners the mod registered.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Loader {
    private Loader() {
    }

    /** Called by Boot.start inside the game. */
    static void start() throws ReflectiveOperationException {
        if (!Boot.inGame(Loader.class)) throw new IllegalStateException("standin.Loader must run inside a game (use Boot.start)");
        JsonObject entrypoints = Boot.modJson().getAsJsonObject("entrypoints");
        for (Object main : create(entrypoints, "main")) ((ModInitializer) main).onInitialize();
        for (Object client : create(entrypoints, "client")) ((ClientModInitializer) client).onInitializeClient();
        reload(PackType.CLIENT_RESOURCES);
        reload(PackType.SERVER_DATA);
    }

    /** Entries are class names, or objects whose "value" is one; each class is made with its no-argument constructor. */
    private static List<Object> create(JsonObject entrypoints, String key) throws ReflectiveOperationException {
        List<Object> result = new ArrayList<>();
        if (entrypoints == null || !entrypoints.has(key)) return result;
        for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            result.add(Class.forName(name, true, Loader.class.getClassLoader()).getDeclaredConstructor().newInstance());
        }
        return result;
    }

    /**
     * Runs each reload listener of the pack type over the class-path resources, in registration order, through its
     * own reload (prepare, barrier, apply), on the calling thread; a listener that fails fails the reload.
     */
    public static void reload(PackType type) {
        reload(type, ResourceManager.classPath(type));
    }

    /** The same over the given resources. */
    public static void reload(PackType type, ResourceManager resources) {
        PreparableReloadListener.SharedState state = new PreparableReloadListener.SharedState(resources);
        Executor direct = Runnable::run;
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T prepared) {
                return CompletableFuture.completedFuture(prepared);
            }
        };
        for (IdentifiableResourceReloadListener listener : ResourceManagerHelper.get(type).listeners()) {
            listener.reload(state, direct, barrier, direct).join();
        }
    }
}
