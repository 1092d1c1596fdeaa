package net.lornero.simpleMod.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.blocks.AlarmBlock;
import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class AlarmRegistry {

    // Structure: Dimension -> (AlarmName -> Set<BlockPos>)
    private static final Map<ResourceKey<Level>, Map<String, Set<BlockPos>>> ALARM_REGISTRY = new ConcurrentHashMap<>();

    /**
     * Register an alarm in the server-side registry
     * @param level The level where the alarm is located
     * @param pos The position of the alarm
     * @param alarmName The name of the alarm
     */
    public static void register(Level level, BlockPos pos, String alarmName) {
        if (level == null || alarmName == null || alarmName.isEmpty()) return;

        ResourceKey<Level> dimension = level.m_46472_();
        Map<String, Set<BlockPos>> dimensionMap = ALARM_REGISTRY.computeIfAbsent(
                dimension, k -> new ConcurrentHashMap<>());

        Set<BlockPos> positions = dimensionMap.computeIfAbsent(
                alarmName, k -> ConcurrentHashMap.newKeySet());

        positions.add(pos);
    }

    /**
     * Unregister an alarm from the server-side registry
     * @param level The level where the alarm is located
     * @param pos The position of the alarm
     * @param alarmName The name of the alarm
     */
    public static void unregister(Level level, BlockPos pos, String alarmName) {
        // A name key is removed as soon as its set empties, so lookups return an empty set rather
        // than an empty stored entry.
        if (level == null || alarmName == null || alarmName.isEmpty()) return;

        ResourceKey<Level> dimension = level.m_46472_();
        Map<String, Set<BlockPos>> dimensionMap = ALARM_REGISTRY.get(dimension);
        if (dimensionMap == null) return;

        Set<BlockPos> positions = dimensionMap.get(alarmName);
        if (positions != null) {
            positions.remove(pos);
            if (positions.isEmpty()) {
                dimensionMap.remove(alarmName);
            }
        }
    }

    /**
     * Update an alarm's name in the registry
     * @param level The level where the alarm is located
     * @param pos The position of the alarm
     * @param oldName Old alarm name (can be null)
     * @param newName New alarm name (can be null)
     */
    public static void update(Level level, BlockPos pos, String oldName, String newName) {
        // remove the alarm from the old name's set
        if (oldName != null && !oldName.isEmpty()) {
            unregister(level, pos, oldName);
        }
        // add to the new name's set
        if (newName != null && !newName.isEmpty()) {
            register(level, pos, newName);
        }
    }

    /**
     * Get all alarm positions with the given name in the specified level
     * @param level The level to search in
     * @param alarmName The alarm name to search for
     * @return Set of BlockPos positions with the given name
     */
    public static Set<BlockPos> getAlarmsByName(Level level, String alarmName) {
        if (level == null || alarmName == null || alarmName.isEmpty()) {
            return Collections.emptySet();
        }

        ResourceKey<Level> dimension = level.m_46472_();
        Map<String, Set<BlockPos>> dimensionMap = ALARM_REGISTRY.get(dimension);
        if (dimensionMap == null) return Collections.emptySet();

        Set<BlockPos> positions = dimensionMap.get(alarmName);
        // Returns a copy so callers may iterate while the registry changes.
        return positions != null ? new HashSet<>(positions) : Collections.emptySet();
    }

    /**
     * Get nearby alarm block entities with the given name, filtered by maximum distance
     *
     * @param level The level to search in
     * @param fromPos The position to calculate distance from
     * @param alarmName The alarm name to search for
     * @param maxDistance Maximum distance from fromPos (blocks)
     * @return Sorted list of nearby AlarmBlockEntities by distance (closest first)
     */
    public static List<AlarmBlockEntity> getAlarmsByNameInRange(Level level, BlockPos fromPos, String alarmName, int maxDistance) {
        if (level == null || alarmName == null || alarmName.isEmpty()) {
            return Collections.emptyList();
        }

        Set<BlockPos> positions = getAlarmsByName(level, alarmName);
        if (positions.isEmpty()) return Collections.emptyList();

        // Cast before multiplying: a maxDistance of 50000 squared is 2.5e9 as a double but would
        // overflow int.
        double maxDistanceSquared = (double) maxDistance * maxDistance;
        ArrayList<AlarmBlockEntity> nearbyAlarms = new ArrayList<>();

        for (BlockPos pos : positions) {
            // Distances are compared squared, so no square root is needed. For example, 3 and 4
            // blocks apart on two axes gives 25, which is within a maxDistance of 5.
            double distanceSquared = fromPos.m_123331_(pos);
            if (distanceSquared > maxDistanceSquared) continue;

            // Positions whose block entity is not an AlarmBlockEntity are skipped but left in the
            // registry; prune removes them.
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof AlarmBlockEntity alarmBlock) {
                nearbyAlarms.add(alarmBlock);
            }
        }

        // Sort by distance
        nearbyAlarms.sort((a, b) -> {
            double distA = fromPos.m_123331_(a.m_58899_());
            double distB = fromPos.m_123331_(b.m_58899_());
            return Double.compare(distA, distB);
        });

        return nearbyAlarms;
    }

    /**
     * Same as {@link #getAlarmsByNameInRange} but without the distance cap: returns EVERY alarm-block
     * entity in the registry with this name in the level, sorted by distance (closest first).
     */
    public static List<AlarmBlockEntity> getAlarmsByNameGlobal(Level level, BlockPos fromPos, String alarmName) {
        if (level == null || alarmName == null || alarmName.isEmpty()) {
            return Collections.emptyList();
        }
        Set<BlockPos> positions = getAlarmsByName(level, alarmName);
        if (positions.isEmpty()) return Collections.emptyList();

        // Same filtering as the ranged variant; stale positions are skipped, not removed.
        ArrayList<AlarmBlockEntity> all = new ArrayList<>(positions.size());
        for (BlockPos pos : positions) {
            BlockEntity be = level.m_7702_(pos);
            if (!(be instanceof AlarmBlockEntity alarmBlock)) continue;
            all.add(alarmBlock);
        }
        all.sort((a, b) -> Double.compare(fromPos.m_123331_(a.m_58899_()), fromPos.m_123331_(b.m_58899_())));
        return all;
    }

    /**
     * Clear all alarms in the specified dimension
     * @param dimension The dimension to clear
     */
    public static void clearDimension(ResourceKey<Level> dimension) {
        ALARM_REGISTRY.remove(dimension);
    }

    /**
     * Remove all entries from the registry that are no longer valid alarms.
     * Safe: only removes entries for positions that are in loaded chunks.
     */
    public static void prune(ServerLevel serverLevel) {
        if (serverLevel == null) return;
        ResourceKey<Level> dim = serverLevel.m_46472_();
        Map<String, Set<BlockPos>> dimensionMap = ALARM_REGISTRY.get(dim);
        if (dimensionMap == null || dimensionMap.isEmpty()) return;

        int removed = 0;
        for (Map.Entry<String, Set<BlockPos>> entry : dimensionMap.entrySet()) {
            Set<BlockPos> positions = entry.getValue();
            if (positions == null || positions.isEmpty()) continue;

            // Iterates over a copy so positions can be removed from the live set during the loop.
            ArrayList<BlockPos> copy = new ArrayList<>(positions);
            for (BlockPos pos : copy) {
                // Positions where m_46749_ is false are kept rather than guessed to be stale.
                if (!serverLevel.m_46749_(pos)) {
                    continue;
                }
                var state = serverLevel.m_8055_(pos);
                // Staleness is judged by the block at the position, not the block entity.
                if (!(state.m_60734_() instanceof AlarmBlock)) {
                    positions.remove(pos);
                    removed++;
                }
            }
        }

        // Drops names whose sets were emptied above.
        dimensionMap.entrySet().removeIf(e -> e.getValue() == null || e.getValue().isEmpty());
        if (removed > 0) {
            AlarmsMod.LOGGER.debug("AlarmRegistry.prune({}) removed {} stale entries", dim.m_135782_(), removed);
        }
    }

    /**
     * Get all alarm positions in the registry for a level
     * @param level The level
     * @return Set of all alarm positions in the level
     */
    public static Set<BlockPos> getAllAlarmsInDimension(Level level) {
        if (level == null) return Collections.emptySet();

        ResourceKey<Level> dimension = level.m_46472_();
        Map<String, Set<BlockPos>> dimensionMap = ALARM_REGISTRY.get(dimension);
        if (dimensionMap == null) return Collections.emptySet();

        // Merged into a set, so a position registered under two names appears once.
        HashSet<BlockPos> allAlarms = new HashSet<>();
        for (Set<BlockPos> positions : dimensionMap.values()) {
            allAlarms.addAll(positions);
        }

        return allAlarms;
    }
}
