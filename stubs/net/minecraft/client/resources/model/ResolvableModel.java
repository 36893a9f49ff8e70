// Stand-in for Minecraft's net.minecraft.client.resources.model.ResolvableModel: a model that names the models it depends on, written from the mod's calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

public interface ResolvableModel {
    void resolveDependencies(Resolver resolver);

    @FunctionalInterface
    interface Resolver {
        void markDependency(Identifier model);
    }
}
