// Stand-in for Minecraft's PartPose: where a model part sits, in 1/16 block units.
package net.minecraft.client.model.geom;

/**
 * No rotations, unlike the game's.
 */
public record PartPose(float x, float y, float z) {
    /** ZERO */
    public static final PartPose f_171404_ = new PartPose(0, 0, 0);

    /** offset */
    public static PartPose m_171419_(float x, float y, float z) {
        return new PartPose(x, y, z);
    }
}
