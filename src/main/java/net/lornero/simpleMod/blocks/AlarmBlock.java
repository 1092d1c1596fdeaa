/*
 * Defines a directional alarm block with an ACTIVE flag and an AlarmBlockEntity that does the
 * per-tick work and serves as the menu. Light is 15 while ACTIVE is true and 0 otherwise. On
 * placement the block records the placing player as the entity's owner, and a server-side hook
 * copies this block's hexColor into the entity. A server player's interaction may open the
 * entity's screen, but only after OwnerScope agrees the player may configure that owner's alarm.
 * The ticker returned for any entity type forwards to AlarmBlockEntity.tick only when the entity
 * matches.
 */
package net.lornero.simpleMod.blocks;

import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.blocks.interfaces.RenderLayerSupplier;
import net.lornero.simpleMod.utils.OwnerScope;
import net.lornero.simpleMod.utils.ShapeUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AlarmBlock extends Block implements EntityBlock, RenderLayerSupplier {

    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    /**
     * BASE spans 6 to 10 on both horizontal axes and 0 to 1 vertically; LANTERN stands on it from
     * 1 to 3.8, inset to 6.1–9.9.
     */
    private static final VoxelShape BASE = Block.m_49796_(6, 0, 6, 10, 1, 10);
    private static final VoxelShape LANTERN = Block.m_49796_(6.1f, 1, 6.1f, 9.9, 3.8, 9.9);
    /**
     * Built once for the default FACING; the shape overrides rotate it per state instead of
     * keeping one copy per direction.
     */
    private static final VoxelShape SHAPE = Shapes.m_83110_(BASE, LANTERN);

    /**
     * Stored per block instance and pushed into the block entity by m_6807_, so each colored
     * variant needs its own AlarmBlock.
     */
    protected final String hexColor;
    
    /**
     * Each state-dependent lambda and the light value key off ACTIVE, so an inactive alarm gives 0
     * light and an active one gives 15.
     */
    public AlarmBlock(String hexColor) {
        this(hexColor, BlockBehaviour.Properties.m_284310_().m_60955_()
                .m_60982_((s, g, p) -> s.m_61143_(ACTIVE))
                .m_60991_((s, r, p) -> s.m_61143_(ACTIVE))
                .m_60953_(s -> s.m_61143_(ACTIVE) ? 15 : 0)
                .m_60918_(SoundType.f_56743_)
                .m_284180_(MapColor.f_283906_)
        );
    }

    /**
     * Lets subclasses such as SpeakerBlock supply their own properties while keeping the same
     * FACING/ACTIVE state and color handling.
     */
    protected AlarmBlock(String hexColor, BlockBehaviour.Properties properties) {
        super(properties);
        this.hexColor = hexColor;
        // Setting FACING and ACTIVE here works only because m_7926_ below adds both properties to
        // the state definition.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.UP).m_61124_(ACTIVE, false));
    }

    public String getHexColor() { return hexColor; }

    @Override
    public void registerRenderLayer() {
    }

    @Override
    protected void m_7926_(@NotNull StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(FACING, ACTIVE);
    }

    @Override
    public @NotNull VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter world, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // Rotates the combined SHAPE to the state's FACING; m_5909_ returns the same result, so
        // the two queries always agree.
        return ShapeUtils.rotateShape(SHAPE, state.m_61143_(FACING));
    }

    @Override
    public @NotNull VoxelShape m_5909_(@NotNull BlockState state, @NotNull BlockGetter world, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return ShapeUtils.rotateShape(SHAPE, state.m_61143_(FACING));
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING in the placed state is taken from the context at this point; ACTIVE keeps its
        // default of false.
        return super.m_5573_(context).m_61124_(FACING, context.m_43719_());
    }

    @Override
    public @NotNull VoxelShape m_5939_(@NotNull BlockState state, @NotNull BlockGetter world, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // Unlike the other two shape overrides, this one ignores FACING and returns the same shape
        // for every state.
        return Shapes.m_83040_();
    }

    //Copies this block's color onto the block entity and marks the block for resync to clients
    @Override
    public void m_6807_(BlockState newBlockState, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(newBlockState, level, pos, oldState, isMoving);
        // Runs only on the server side and only when the position holds an AlarmBlockEntity; other
        // entities are left untouched.
        if(!level.m_5776_()) {
            if (level.m_7702_(pos) instanceof AlarmBlockEntity entity) {
                entity.hexColor = hexColor;
                // The resync call goes through ServerLevel, so the color is set even when the
                // level is not a ServerLevel, but no resync is queued.
                if (level instanceof ServerLevel serverLevel) {
                    serverLevel.m_5518_().m_7174_(pos);
                }
            }
        }
    }
    
    @Override
    public @NotNull InteractionResult m_6227_(@NotNull BlockState blockstate, @NotNull Level world, @NotNull BlockPos pos, @NotNull Player entity, @NotNull InteractionHand hand, @NotNull BlockHitResult hit) {
        // The menu opens when the superclass result fails m_19077_, or when it passes and the
        // player satisfies m_6144_; in any other case nothing opens. SUCCESS is returned on every
        // path and side.
        InteractionResult result = super.m_6227_(blockstate, world, pos, entity, hand, hit);
        if (entity instanceof ServerPlayer player) {
            boolean openMenu = false;
            if (!result.m_19077_()) {
                openMenu = true;
            } else if (player.m_6144_()) {
                openMenu = true;
            }
            if (openMenu && world.m_7702_(pos) instanceof AlarmBlockEntity alarm) {
                // The owner check runs before openScreen, so a refused player gets OwnerScope's
                // refusal and never sees the screen.
                if (!OwnerScope.mayConfigure(player, alarm.owner)) {
                    OwnerScope.refuse(player, alarm.owner);
                    return InteractionResult.SUCCESS;
                }
                NetworkHooks.openScreen(player, alarm, pos);
            }
        }
        return InteractionResult.SUCCESS;
    }
    
    @Override
    public void m_6402_(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable LivingEntity placer, @NotNull ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Owner is set only server-side with a Player placer and an AlarmBlockEntity present; a
        // null or non-player placer leaves owner as it was. m_6596_ follows so the new owner is
        // saved.
        if (!level.m_5776_() && placer instanceof Player placerPlayer
                && level.m_7702_(pos) instanceof AlarmBlockEntity alarm) {
            alarm.owner = placerPlayer.m_20148_();
            alarm.m_6596_();
        }
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader world, BlockPos pos) {
        // Returns true for every state and position, with no check of surrounding blocks.
        return true;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState facingState, LevelAccessor world, BlockPos pos, BlockPos facingPos) {
        // Returns the state unchanged whatever the neighbour, so FACING never changes after
        // placement.
        return state;
    }

    @Nullable
    @Override
    public MenuProvider m_7246_(@NotNull BlockState state, Level worldIn, @NotNull BlockPos pos) {
        BlockEntity tileEntity = worldIn.m_7702_(pos);
        // Returns the block entity itself when it implements MenuProvider, and null when the
        // position holds none.
        return tileEntity instanceof MenuProvider menuProvider ? menuProvider : null;
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        // Mirrors the ACTIVE lambda in the public constructor: 15 when ACTIVE is true, 0
        // otherwise.
        if(state.m_61143_(ACTIVE)){
            return 15;
        }else{
            return 0;
        }
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new AlarmBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(@NotNull Level level, @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        // One ticker for every level side and entity type; the instanceof check skips any entity
        // that is not an AlarmBlockEntity.
        return (pLevel, pPos, pState, pBlockEntity) -> {
            if(pBlockEntity instanceof AlarmBlockEntity alarmBlockEntity){
                alarmBlockEntity.tick();
            }
        };
    }
}
