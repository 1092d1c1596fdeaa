/*
 * Creates the mod's blocks and, on the client, sets their render layers and tint colors. Each
 * alarm block is built from a hex color string, and the color handlers turn that string (or a
 * placed alarm's own per-entity color) into a packed RGB tint. The block handler darkens the tint
 * while an alarm's ACTIVE property is false. The item handler always uses the block's
 * full-strength color.
 */
package net.lornero.simpleMod.init;

import java.awt.Color;

import net.lornero.simpleMod.blocks.AlarmBlock;
import net.lornero.simpleMod.blocks.AlarmControlBlock;
import net.lornero.simpleMod.blocks.SpeakerBlock;
import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.blocks.interfaces.RenderLayerSupplier;
import net.lornero.simpleMod.utils.ColorUtils;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class AlarmsModBlocks {
    /**
     * Every entry below is created lazily from its supplier when the block registry fires, not
     * when this class loads.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "asterionalarms");

    /**
     * Each alarm color is a "#RRGGBB" string that AlarmBlock stores and the color handlers below
     * decode through ColorUtils.
     */
    public static final RegistryObject<AlarmBlock> RED_ALARM = BLOCKS.register("red_alarm", () -> new AlarmBlock("#FF0000"));
    public static final RegistryObject<AlarmBlock> BLUE_ALARM = BLOCKS.register("blue_alarm", () -> new AlarmBlock("#0000FF"));
    public static final RegistryObject<AlarmBlock> PURPLE_ALARM = BLOCKS.register("purple_alarm", () -> new AlarmBlock("#8000FF"));
    public static final RegistryObject<AlarmBlock> GREEN_ALARM = BLOCKS.register("green_alarm", () -> new AlarmBlock("#00FF00"));
    public static final RegistryObject<AlarmBlock> YELLOW_ALARM = BLOCKS.register("yellow_alarm", () -> new AlarmBlock("#FFFF00"));
    public static final RegistryObject<AlarmBlock> PINK_ALARM = BLOCKS.register("pink_alarm", () -> new AlarmBlock("#FF00FF"));
    public static final RegistryObject<AlarmBlock> ORANGE_ALARM = BLOCKS.register("orange_alarm", () -> new AlarmBlock("#FF8000"));
    public static final RegistryObject<AlarmBlock> CYAN_ALARM = BLOCKS.register("cyan_alarm", () -> new AlarmBlock("#00FFFF"));
    public static final RegistryObject<AlarmControlBlock> ALARM_CONTROL = BLOCKS.register("alarm_control", AlarmControlBlock::new);
    public static final RegistryObject<SpeakerBlock> SPEAKER = BLOCKS.register("speaker", SpeakerBlock::new);


    @Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientSideHandler {
        @SubscribeEvent
        public static void clientSetup(final FMLClientSetupEvent event) {
            // Walks every entry in BLOCKS; isPresent skips entries whose block is not available,
            // so get() is never called on them.
            BLOCKS.getEntries().forEach(registryObject -> {
                // Check if the block is present and implements the RenderLayerSupplier interface
                if (registryObject.isPresent() && registryObject.get() instanceof RenderLayerSupplier renderLayerProvider) {
                    renderLayerProvider.registerRenderLayer();
                }
            });
        }

        @SubscribeEvent
        public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
            // Tint index 0 is the only layer colored here; any other index, or any block that is
            // not an AlarmBlock, falls through to -1, which leaves the texture untinted.
            event.register((state, world, pos, tintIndex) -> {
                if (tintIndex == 0) {
                    Block block = state.getBlock();

                    if (block instanceof AlarmBlock alarmBlock) {
                        // The hasProperty check prevents getValue from throwing on a state without
                        // ACTIVE; such a state counts as inactive and is drawn darkened.
                        boolean isActive = state.hasProperty(AlarmBlock.ACTIVE) && state.getValue(AlarmBlock.ACTIVE);
                        String hexColor = alarmBlock.getHexColor();

                        // The handler can be called without a world or position; then the block's
                        // own color is used unchanged.
                        if (world != null && pos != null) {
                            BlockEntity blockEntity = world.getBlockEntity(pos);

                            if (blockEntity instanceof AlarmBlockEntity alarmEntity) {
                                // A placed alarm's entity color overrides the block's color, so
                                // two blocks of the same color type can render differently.
                                hexColor = alarmEntity.hexColor;
                            }
                        }

                        Color color = ColorUtils.decodeHexColor(hexColor);

                        // Inactive alarms are darkened by ColorUtils with a factor of 0.4 before
                        // packing, so off and on states stay visually distinct.
                        if (!isActive) {
                            Color darkColor = ColorUtils.darkenColor(color, 0.4f);
                            // Packs the channels as 0xRRGGBB; for example, red 255, green 128,
                            // blue 0 gives (255<<16)|(128<<8)|0 = 0xFF8000.
                            return (darkColor.getRed() << 16) | (darkColor.getGreen() << 8) | darkColor.getBlue();
                        } else {
                            return (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
                        }
                    }
                }
                return -1;
            }, AlarmsModBlocks.RED_ALARM.get(),
                    AlarmsModBlocks.BLUE_ALARM.get(),
                    AlarmsModBlocks.PURPLE_ALARM.get(),
                    AlarmsModBlocks.GREEN_ALARM.get(),
                    AlarmsModBlocks.YELLOW_ALARM.get(),
                    AlarmsModBlocks.PINK_ALARM.get(),
                    AlarmsModBlocks.ORANGE_ALARM.get(),
                    AlarmsModBlocks.CYAN_ALARM.get(),
                    AlarmsModBlocks.ALARM_CONTROL.get()
            );
        }

        @SubscribeEvent
        public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
            // Item stacks carry no block entity and no ACTIVE state, so items always show the
            // block's full-strength base color.
            event.register((stack, tintIndex) -> {
                if (tintIndex == 0) {
                    Item item = stack.getItem();

                    if (item instanceof BlockItem blockItem) {
                        Block block = blockItem.getBlock();

                        if (block instanceof AlarmBlock alarmBlock) {
                            String hexColor = alarmBlock.getHexColor();
                            Color color = ColorUtils.decodeHexColor(hexColor);
                            return (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
                        }
                    }
                }

                // Any tint index other than 0, or an item whose block is not an AlarmBlock, gets
                // -1, which leaves the texture untinted.
                return -1;
            },
            AlarmsModItems.RED_ALARM.get(),
                    AlarmsModItems.BLUE_ALARM.get(),
                    AlarmsModItems.PURPLE_ALARM.get(),
                    AlarmsModItems.GREEN_ALARM.get(),
                    AlarmsModItems.YELLOW_ALARM.get(),
                    AlarmsModItems.PINK_ALARM.get(),
                    AlarmsModItems.ORANGE_ALARM.get(),
                    AlarmsModItems.CYAN_ALARM.get()
            );
        }
    }
}
