/*
 * Supplies block loot tables for data generation. getTables wraps ModBlockLootTables in a single
 * sub-provider entry using the context set f_81421_. The sub-provider adds a table for each of the
 * eight alarm blocks and for the control block through m_245724_. getKnownBlocks reports every
 * entry registered in AlarmsModBlocks.BLOCKS.
 */
package net.lornero.simpleMod.data;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.lornero.simpleMod.init.AlarmsModBlocks;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

public final class ModLootTableProvider extends LootTableProvider {
    public ModLootTableProvider(PackOutput output, Set<ResourceLocation> additionalTables, List<SubProviderEntry> subProviders) {
        super(output, additionalTables, subProviders);
    }

    /**
     * Returns a one-element immutable list. The constructor reference creates a fresh
     * ModBlockLootTables each time the entry's factory is used.
     */
    public List<SubProviderEntry> getTables() {
        return Collections.singletonList(
                new LootTableProvider.SubProviderEntry(ModBlockLootTables::new, LootContextParamSets.f_81421_)
        );
    }

    public static final class ModBlockLootTables extends BlockLootSubProvider {
        public ModBlockLootTables() {
            // Passes an empty set and the flags produced by FeatureFlags.f_244280_.m_247355_() to
            // the base constructor.
            super(Collections.emptySet(), FeatureFlags.f_244280_.m_247355_());
        }

        @Override
        protected void m_245660_() {
            // One call per block, and each calls .get() on its registry object, so that block must
            // already be registered.
            this.m_245724_(AlarmsModBlocks.RED_ALARM.get());
            this.m_245724_(AlarmsModBlocks.BLUE_ALARM.get());
            this.m_245724_(AlarmsModBlocks.PURPLE_ALARM.get());
            this.m_245724_(AlarmsModBlocks.GREEN_ALARM.get());
            this.m_245724_(AlarmsModBlocks.YELLOW_ALARM.get());
            this.m_245724_(AlarmsModBlocks.PINK_ALARM.get());
            this.m_245724_(AlarmsModBlocks.ORANGE_ALARM.get());
            this.m_245724_(AlarmsModBlocks.CYAN_ALARM.get());

            // Alarm Control
            this.m_245724_(AlarmsModBlocks.ALARM_CONTROL.get());
        }

        @Override
        @NotNull
        protected Iterable<Block> getKnownBlocks() {
            // Resolves each registry entry with get() and collects the blocks into a new list.
            return AlarmsModBlocks.BLOCKS.getEntries()
                    .stream()
                    .filter(blockRegObj -> blockRegObj.get() instanceof Block)
                    .map(RegistryObject::get)
                    .collect(Collectors.toList());
        }

        /**
         * Joins the parts with dots, e.g. concat("a", "b") returns "a.b".
         */
        private static String concat(String... paths) {
            return String.join(".", paths);
        }
    }
}
