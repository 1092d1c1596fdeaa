// Stand-in for Minecraft's BlockBehaviour: the block's Properties builder.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public static class Properties {
        ToIntFunction<BlockState> lightEmission = s -> 0;

        public ToIntFunction<BlockState> lightEmission() { return lightEmission; }
        StatePredicate hasPostProcess = (s, g, p) -> false;
        StatePredicate emissiveRendering = (s, g, p) -> false;
        boolean canOcclude = true;
        /**
         * The default sound here is the metal set, while Minecraft's properties default to the
         * stone set.
         */
        SoundType soundType = SoundType.f_56743_;
        MapColor mapColor = MapColor.f_283906_;
        float strength;

        /** of() */
        public static Properties m_284310_() { return new Properties(); }

        /** noOcclusion */
        public Properties m_60955_() { canOcclude = false; return this; }
        /** hasPostProcess */
        public Properties m_60982_(StatePredicate p) { hasPostProcess = p; return this; }
        /** emissiveRendering */
        public Properties m_60991_(StatePredicate p) { emissiveRendering = p; return this; }
        /** lightLevel */
        public Properties m_60953_(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        /** sound */
        public Properties m_60918_(SoundType t) { soundType = t; return this; }
        /** mapColor */
        public Properties m_284180_(MapColor c) { mapColor = c; return this; }
        /** strength */
        public Properties m_60978_(float s) { strength = s; return this; }
    }
}
