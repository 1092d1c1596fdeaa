// Stand-in for Minecraft's CubeDeformation: grows (or with a negative amount shrinks) a box on every side.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
}
