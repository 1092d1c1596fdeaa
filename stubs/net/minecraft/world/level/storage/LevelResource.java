// Stand-in for Minecraft's LevelResource: a named folder in the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
}
