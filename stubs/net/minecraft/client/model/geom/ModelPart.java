// Stand-in for Minecraft's ModelPart: baked boxes and child parts that write their vertices when rendered.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ModelPart {
    /** A box from (minX, minY, minZ) to (maxX, maxY, maxZ), in 1/16 block units. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
    }

    /** The four corners of each of a box's six faces, as indexes into its eight corners (bit 1 x, 2 y, 4 z). */
    private static final int[][] FACES = {
            {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}
    };

    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private final PartPose pose;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children, PartPose pose) {
        this.cubes = cubes;
        this.children = children;
        this.pose = pose;
    }

    /** getChild */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** render: 24 vertices per box (4 per face), moved by the part's pose and the pose stack, in the given colour. */
    public void m_104306_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
                          float red, float green, float blue, float alpha) {
        // The game's part also rotates by its pose and skips drawing when not visible, while here
        // only the offset applies and every part draws.
        poseStack.m_85836_();
        poseStack.m_252880_(pose.x() / 16.0F, pose.y() / 16.0F, pose.z() / 16.0F);
        Matrix4f matrix = poseStack.last();
        for (Cube cube : cubes) {
            for (int[] face : FACES) {
                for (int corner : face) {
                    Vector3f p = matrix.transformPosition(new Vector3f(
                            ((corner & 1) == 0 ? cube.minX() : cube.maxX()) / 16.0F,
                            ((corner & 2) == 0 ? cube.minY() : cube.maxY()) / 16.0F,
                            ((corner & 4) == 0 ? cube.minZ() : cube.maxZ()) / 16.0F));
                    // These vertices carry no texture coordinates or normals, unlike the game's,
                    // which writes both per vertex.
                    buffer.vertex(p.x, p.y, p.z, red, green, blue, alpha, light, overlay);
                }
            }
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, buffer, light, overlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }
}
