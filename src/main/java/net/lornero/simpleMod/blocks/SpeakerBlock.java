/*
 * Specializes AlarmBlock as a speaker: a cabinet 2 to 14 wide and 2 tall with a grille from 3 to
 * 13 raised half a unit above it, rotated to FACING, giving no light and creating a
 * SpeakerBlockEntity.
 */
package net.lornero.simpleMod.blocks;

import net.lornero.simpleMod.blocks.entity.SpeakerBlockEntity;
import net.lornero.simpleMod.utils.ShapeUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Alarm speaker: a flat cabinet with a grille on top, rotated to its facing. Emits no light.
 */
public class SpeakerBlock extends AlarmBlock{

    private static final VoxelShape CABINET = Block.m_49796_(2, 0, 2, 14, 2, 14);
    private static final VoxelShape GRILLE = Block.m_49796_(3, 2, 3, 13, 2.5, 13);
    private static final VoxelShape SHAPE = Shapes.m_83110_(CABINET, GRILLE);

    /**
     * Passes a fixed "#000000" color and its own properties, so none of AlarmBlock's ACTIVE-based
     * lambdas apply, while FACING and ACTIVE still get their parent defaults.
     */
    public SpeakerBlock(){
        super("#000000", BlockBehaviour.Properties.m_284310_().m_60955_()
                .m_60978_(0.5f)
                .m_60918_(SoundType.f_56743_)
                .m_284180_(MapColor.f_283818_)
        );
    }

    @Override
    public @NotNull VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter world, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return ShapeUtils.rotateShape(SHAPE, state.m_61143_(FACING));
    }

    @Override
    public @NotNull VoxelShape m_5909_(@NotNull BlockState state, @NotNull BlockGetter world, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return ShapeUtils.rotateShape(SHAPE, state.m_61143_(FACING));
    }

    @Override
    public @NotNull VoxelShape m_5939_(@NotNull BlockState state, @NotNull BlockGetter world, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // Uses CABINET alone, so this shape leaves out the grille that the other two overrides
        // include.
        return ShapeUtils.rotateShape(CABINET, state.m_61143_(FACING));
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        // Overrides the parent's ACTIVE check, so the light stays 0 even while ACTIVE is true.
        return 0;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new SpeakerBlockEntity(pos, state);
    }
}
