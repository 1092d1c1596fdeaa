/*
 * Creates an inventory item for each block in AlarmsModBlocks, reusing each block's registry path
 * as the item's name. Two helpers register the item entries; the one named alarmBlock wraps the
 * block in AlarmBlockItem and the other in a plain BlockItem. Both defer the block lookup into the
 * item supplier.
 */
package net.lornero.simpleMod.init;

import net.lornero.simpleMod.items.AlarmBlockItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class AlarmsModItems {
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "asterionalarms");

    public static final RegistryObject<BlockItem> RED_ALARM = alarmBlock(AlarmsModBlocks.RED_ALARM);
    public static final RegistryObject<BlockItem> BLUE_ALARM = alarmBlock(AlarmsModBlocks.BLUE_ALARM);
    public static final RegistryObject<BlockItem> PURPLE_ALARM = alarmBlock(AlarmsModBlocks.PURPLE_ALARM);
    public static final RegistryObject<BlockItem> GREEN_ALARM = alarmBlock(AlarmsModBlocks.GREEN_ALARM);
    public static final RegistryObject<BlockItem> YELLOW_ALARM = alarmBlock(AlarmsModBlocks.YELLOW_ALARM);
    public static final RegistryObject<BlockItem> PINK_ALARM = alarmBlock(AlarmsModBlocks.PINK_ALARM);
    public static final RegistryObject<BlockItem> ORANGE_ALARM = alarmBlock(AlarmsModBlocks.ORANGE_ALARM);
    public static final RegistryObject<BlockItem> CYAN_ALARM = alarmBlock(AlarmsModBlocks.CYAN_ALARM);
    public static final RegistryObject<BlockItem> ALARM_CONTROL = block(AlarmsModBlocks.ALARM_CONTROL);
    /**
     * SPEAKER goes through the alarmBlock helper, so its item is an AlarmBlockItem, while
     * ALARM_CONTROL gets a plain BlockItem.
     */
    public static final RegistryObject<BlockItem> SPEAKER = alarmBlock(AlarmsModBlocks.SPEAKER);


    private static RegistryObject<BlockItem> alarmBlock(RegistryObject<? extends Block> block) {
        // getId() is available before registration, so the item can share the block's path;
        // block.get() is deferred into the supplier so it runs only when items are created.
        return REGISTRY.register(block.getId().getPath(), () -> new AlarmBlockItem(block.get(), new Item.Properties()));
    }

    private static RegistryObject<BlockItem> block(RegistryObject<? extends Block> block) {
        return REGISTRY.register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
    }
}
