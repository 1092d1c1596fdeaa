// Stand-in for Minecraft's Entity: id, level and position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final UUID uuid;
    protected Level level;
    private double x, y, z;
    private boolean shiftKeyDown;

    protected Entity(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    public UUID getUUID() { return uuid; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }

    public Level level() { return level; }
    /** level */
    public Level m_9236_() { return level; }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    /** getServer */
    public MinecraftServer m_20194_() { return getServer(); }

    public abstract Component getName();
    /** getName */
    public Component m_7755_() { return getName(); }

    /**
     * Only stores the coordinates; the game's setPos also moves the entity's bounding box.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    /** getX */
    public double m_20185_() { return x; }
    /** getY */
    public double m_20186_() { return y; }
    /** getZ */
    public double m_20189_() { return z; }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    /** distanceToSqr(x, y, z) */
    public double m_20275_(double px, double py, double pz) { return distanceToSqr(px, py, pz); }
    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
}
