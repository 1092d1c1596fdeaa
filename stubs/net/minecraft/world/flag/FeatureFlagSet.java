// Stand-in for Minecraft's FeatureFlagSet: the feature flags a registry entry needs.
package net.minecraft.world.flag;

public record FeatureFlagSet(String name) {
}
