/*
 * Keeps a per-dimension index from a controller name to the block positions registered under it,
 * and uses it to find a controller that is on, carries that name and is linked to an owner.
 * Methods that change the index are synchronized on the class, while the maps themselves are
 * concurrent, so getControllers and getPoweredController read without the lock and work on a copy.
 * Entries are added by register or tryClaim and leave only through release, clearDimension or
 * prune.
 */
package net.lornero.simpleMod.utils;

import com.asterion.logic.api.ControllerHost;
import com.asterion.logic.controller.ControllerCore;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.logic.AlarmsLogic;
import net.lornero.simpleMod.logic.AlarmsModule;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class AlarmControllerRegistry {

    /**
     * Dimension key, then name, then positions; inner maps and sets are created on demand.
     */
    private static final Map<ResourceKey<Level>, Map<String, Set<BlockPos>>> REGISTRY = new ConcurrentHashMap<>();

    private AlarmControllerRegistry() {}

    public static synchronized boolean register(Level level, BlockPos pos, String name) {
        // A null level or a null or empty name is ignored, and the method still returns true, as
        // it does in every case.
        if (level == null || name == null || name.isEmpty()) return true;
        ResourceKey<Level> dim = level.m_46472_();
        REGISTRY.computeIfAbsent(dim, d -> new ConcurrentHashMap<>())
                .computeIfAbsent(name, n -> ConcurrentHashMap.newKeySet())
                .add(pos.m_7949_());
        return true;
    }

    public static synchronized boolean tryClaim(Level level, BlockPos pos, String name) {
        return register(level, pos, name);
    }

    public static synchronized void release(Level level, BlockPos pos, String name) {
        if (level == null || name == null || name.isEmpty()) return;
        Map<String, Set<BlockPos>> dimMap = REGISTRY.get(level.m_46472_());
        if (dimMap == null) return;
        Set<BlockPos> entries = dimMap.get(name);
        if (entries != null) entries.remove(pos);
        // A name whose set is missing or now empty is removed, so it no longer appears in the
        // dimension map.
        if (entries == null || entries.isEmpty()) {
            dimMap.remove(name);
        }
    }

    public static Set<BlockPos> getControllers(Level level, String name) {
        if (level == null || name == null || name.isEmpty()) return Collections.emptySet();
        Map<String, Set<BlockPos>> dimMap = REGISTRY.get(level.m_46472_());
        Set<BlockPos> entries = (dimMap == null) ? null : dimMap.get(name);
        if (entries == null) return Collections.emptySet();
        // Returns an immutable snapshot, so callers can iterate while other threads register or
        // release.
        return Set.copyOf(entries);
    }

    /**
     * Returns the first controller in the snapshot's iteration order that is not at except, passes
     * level.m_46749_, and has an AlarmsModule that is on, named name and linked to owner through
     * OwnerScope.linked; returns null if none qualifies.
     */
    public static ControllerHost getPoweredController(Level level, String name, BlockPos except, UUID owner) {
        for (BlockPos pos : getControllers(level, name)) {
            if (pos.equals(except)) continue;
            if (!level.m_46749_(pos)) continue;
            BlockEntity be = level.m_7702_(pos);
            ControllerCore ctl = ControllerCore.of(be);
            AlarmsModule mod = (ctl == null) ? null : (AlarmsModule) ctl.module(AlarmsLogic.MODULE);
            if (mod == null) continue;
            if (!mod.alarmsOn) continue;
            // The index does not follow the module's current name, so a position can still be
            // listed under a name the module no longer has.
            if (!name.equals(mod.alarmName)) continue;
            if (!OwnerScope.linked(level, owner, mod.owner)) continue;
            return ctl;
        }
        return null;
    }

    public static synchronized void clearDimension(ResourceKey<Level> dim) {
        REGISTRY.remove(dim);
    }

    public static synchronized void prune(ServerLevel level) {
        if (level == null) return;
        Map<String, Set<BlockPos>> dimMap = REGISTRY.get(level.m_46472_());
        if (dimMap == null || dimMap.isEmpty()) return;
        int removed = 0;
        for (Map.Entry<String, Set<BlockPos>> e : dimMap.entrySet()) {
            Set<BlockPos> set = e.getValue();
            int before = set.size();
            // Null positions are dropped, positions failing level.m_46749_ are kept, and any other
            // position is dropped when no ControllerCore is found for its block entity.
            set.removeIf(p -> {
                if (p == null) return true;
                if (!level.m_46749_(p)) return false;
                BlockEntity be = level.m_7702_(p);
                return ControllerCore.of(be) == null;
            });
            removed += (before - set.size());
        }
        dimMap.entrySet().removeIf(e -> e.getValue().isEmpty());
        if (removed > 0) {
            AlarmsMod.LOGGER.debug("AlarmControllerRegistry.prune({}) released {} stale entries",
                    level.m_46472_().m_135782_(), removed);
        }
    }
}
