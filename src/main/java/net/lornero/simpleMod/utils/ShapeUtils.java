/*
 * Rotates block shapes, treating the input as the UP orientation, into any of the six directions.
 * rotateShape walks every box of the shape, remaps its corners inside the 0-to-1 block space for
 * the target direction, and unions the results into a new shape. WEST and EAST combine such a
 * remap with three quarter-turns from rotateY. rotateX, rotateY and rotateZ turn one AABB by a
 * number of quarter-turns about one axis, each turn mapping two coordinates as (a, b) -> (b, 1 -
 * a) so the box stays inside the block.
 */
package net.lornero.simpleMod.utils;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ShapeUtils {


    public static VoxelShape rotateShape(VoxelShape base, Direction direction) {
        return rotateShape(direction, base);
    }

    public static VoxelShape rotateShape(Direction to, VoxelShape shape) {
        // The lambdas below must reassign the accumulated shape, so it lives in an array: index 0
        // holds the input and index 1 starts empty and grows by union.
        VoxelShape[] buffer = { shape,  Shapes.empty() };

        switch (to) {
            case DOWN: //Upside Down
                // Mirrors Y and Z inside the block, a half-turn about X, so a bottom slab from y 0
                // to 0.5 becomes a top slab from y 0.5 to 1.
                buffer[0].forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> buffer[1] =
                        Shapes.or(buffer[1], Shapes.box(minX, 1 - maxY, 1 - maxZ, maxX, 1 - minY, 1 - minZ)));
                break;
            case UP: //Default - do nothing
                // Hands back the same instance rather than a rebuilt shape.
                return shape;

            case NORTH:
                // Y takes the old Z span and Z the mirrored old Y span, so a bottom slab (y 0 to
                // 0.5) becomes a full-height box spanning z 0.5 to 1.
                buffer[0].forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> buffer[1] =
                        Shapes.or(buffer[1], Shapes.box(minX, minZ, 1 - maxY, maxX, maxZ, 1 - minY)));
                break;

            case SOUTH:
                // Counterpart of NORTH: the same bottom slab ends up spanning z 0 to 0.5.
                buffer[0].forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> buffer[1] =
                        Shapes.or(buffer[1], Shapes.box(minX, 1 - maxZ, minY, maxX, 1 - minZ, maxY)));
                break;

            case WEST:
                // Remaps into an intermediate AABB, then three quarter-turns about Y give the
                // final orientation.
                buffer[0].forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> buffer[1] =
                        Shapes.or(buffer[1],
                                Shapes.create(rotateY(new AABB(1 - maxX, minZ, minY, 1 - minX, maxZ, maxY),3))));
                break;
            case EAST:
                buffer[0].forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> buffer[1] =
                        Shapes.or(buffer[1],
                                Shapes.create(rotateY(new AABB(minX, minZ, 1 - maxY, maxX, maxZ, 1 - minY),3))));
                break;

            default:
                break;
        }
        // Union of all remapped boxes; an empty input shape yields an empty result.
        return buffer[1];
    }

    // Rotate AABB around X axis by 90° * times (0-3). 1 = 90°, 2 = 180°, 3 = 270°
    public static AABB rotateX(AABB box, int times) {
        // Brings any count, even a negative one, into 0 to 3: -1 gives ((-1 % 4) + 4) % 4 = 3, and
        // 5 gives 1.
        times = ((times % 4) + 4) % 4;
        double minX = box.minX, minY = box.minY, minZ = box.minZ,
                maxX = box.maxX, maxY = box.maxY, maxZ = box.maxZ;
        for (int i = 0; i < times; i++) {
            double newMinY = minZ, newMaxY = maxZ;
            double newMinZ = 1 - maxY, newMaxZ = 1 - minY;
            minY = newMinY; maxY = newMaxY;
            minZ = newMinZ; maxZ = newMaxZ;
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // Rotate AABB around Y axis by 90° * times
    public static AABB rotateY(AABB box, int times) {
        times = ((times % 4) + 4) % 4;
        double minX = box.minX, minY = box.minY, minZ = box.minZ,
                maxX = box.maxX, maxY = box.maxY, maxZ = box.maxZ;
        for (int i = 0; i < times; i++) {
            // New values are held in temporaries before either bound is overwritten, so the step
            // reads only old values; x 0 to 0.25 becomes z 0.75 to 1.
            double newMinX = minZ, newMaxX = maxZ;
            double newMinZ = 1 - maxX, newMaxZ = 1 - minX;
            minX = newMinX; maxX = newMaxX;
            minZ = newMinZ; maxZ = newMaxZ;
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // Rotate AABB around Z axis by 90° * times
    public static AABB rotateZ(AABB box, int times) {
        times = ((times % 4) + 4) % 4;
        double minX = box.minX, minY = box.minY, minZ = box.minZ,
                maxX = box.maxX, maxY = box.maxY, maxZ = box.maxZ;
        for (int i = 0; i < times; i++) {
            double newMinX = minY, newMaxX = maxY;
            double newMinY = 1 - maxX, newMaxY = 1 - minX;
            minX = newMinX; maxX = newMaxX;
            minY = newMinY; maxY = newMaxY;
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }



}
