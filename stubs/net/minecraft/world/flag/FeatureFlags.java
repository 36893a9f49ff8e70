// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags: the built-in feature sets, written from the mod's calls.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet(Set.of("vanilla"));

    private FeatureFlags() {}
}
