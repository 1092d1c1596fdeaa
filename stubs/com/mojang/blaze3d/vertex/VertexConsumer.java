// Stand-in for Minecraft's VertexConsumer: takes finished (already transformed) vertices with their colour.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /**
     * Unlike Minecraft's vertex call, this takes no texture coordinates and no normal.
     */
    void vertex(float x, float y, float z, float red, float green, float blue, float alpha, int light, int overlay);

    /** One written vertex, as kept by a recording buffer. */
    record Vertex(float x, float y, float z, float red, float green, float blue, float alpha, int light, int overlay) {
    }
}
