/*
 * Creates the block entity types for the mod's namespace and, on the client, attaches a renderer
 * to the alarm type. Each type's supplier calls get() on block entries from AlarmsModBlocks, so it
 * can only run once those blocks exist in the block registry. The alarm renderer is bound during
 * the client's renderer registration event, by which point the alarm type has been created.
 */
package net.lornero.simpleMod.init;

import com.asterion.logic.block.LogicControllerBlockEntity;

import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.blocks.entity.SpeakerBlockEntity;
import net.lornero.simpleMod.client.renderer.blockentity.LanternBlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Dist.CLIENT limits the automatic event subscription to the physical client; the static registry
 * fields are unaffected and load wherever the class is referenced.
 */
@Mod.EventBusSubscriber(modid = "asterionalarms", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class AlarmsModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "asterionalarms");

    /**
     * One type is shared by all eight colored alarm blocks, so every alarm block creates an
     * AlarmBlockEntity; build(null) passes no data-fixer type.
     */
    public static final RegistryObject<BlockEntityType<AlarmBlockEntity>> ALARM_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("alarm_block_entity",
            () -> BlockEntityType.Builder.of(AlarmBlockEntity::new,
                    AlarmsModBlocks.RED_ALARM.get(),
                    AlarmsModBlocks.BLUE_ALARM.get(),
                    AlarmsModBlocks.PURPLE_ALARM.get(),
                    AlarmsModBlocks.GREEN_ALARM.get(),
                    AlarmsModBlocks.YELLOW_ALARM.get(),
                    AlarmsModBlocks.PINK_ALARM.get(),
                    AlarmsModBlocks.ORANGE_ALARM.get(),
                    AlarmsModBlocks.CYAN_ALARM.get()
                    ).build(null));

    /**
     * The factory lambda refers back to this same field; that resolves because the lambda only
     * runs when a block entity is created, after this type has been registered.
     */
    public static final RegistryObject<BlockEntityType<LogicControllerBlockEntity>> ALARM_CONTROL_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("alarm_control_block_entity",
            () -> BlockEntityType.Builder.of(
                    (pos, state) -> new LogicControllerBlockEntity(AlarmsModBlockEntities.ALARM_CONTROL_BLOCK_ENTITY.get(), pos, state),
                    AlarmsModBlocks.ALARM_CONTROL.get()
                    ).build(null));

    public static final RegistryObject<BlockEntityType<SpeakerBlockEntity>> SPEAKER_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("speaker_block_entity",
            () -> BlockEntityType.Builder.of(SpeakerBlockEntity::new,
                    AlarmsModBlocks.SPEAKER.get()
                    ).build(null));


    @SubscribeEvent
    public static void registerBlockEntitiesRender(EntityRenderersEvent.RegisterRenderers event) {
        // Only the alarm type gets a renderer here; the control and speaker types are registered
        // without one.
        event.registerBlockEntityRenderer(ALARM_BLOCK_ENTITY.get(), LanternBlockEntityRenderer::new);
    }
}
