/*
 * Boots a Host and checks that the mod registers what it should: how many blocks, items, block
 * entity types, menus and other entries carry the mod's namespace, the channel's protocol version
 * and message order, the loaded config, the logic nodes and the client hooks. It then checks the
 * creative tab's contents, order and icon. Each test starts its own Host, and every count is
 * exact, so adding or removing any registered entry means changing these numbers.
 */
package net.lornero.simpleMod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.asterion.logic.api.LogicApi;
import com.asterion.logic.api.client.LogicClientApi;

import java.util.List;

import net.lornero.simpleMod.client.AlarmItemConfigScreen;
import net.lornero.simpleMod.client.LanternConfigurationScreen;
import net.lornero.simpleMod.client.renderer.blockentity.LanternBlockEntityRenderer;
import net.lornero.simpleMod.init.AlarmsModBlockEntities;
import net.lornero.simpleMod.init.AlarmsModBlocks;
import net.lornero.simpleMod.init.AlarmsModItems;
import net.lornero.simpleMod.logic.AlarmsLogic;
import net.lornero.simpleMod.world.menus.AlarmItemConfigMenu;
import net.lornero.simpleMod.world.menus.LanternConfigurationMenu;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.Host;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    /**
     * Counts only the registry keys whose namespace equals AlarmsMod.MODID, so vanilla entries and
     * entries from other mods never add to the total; a registry holding none of ours gives 0.
     */
    private static long ours(Registry<?> registry) {
        return registry.entries().keySet().stream().filter(id -> id.getNamespace().equals(AlarmsMod.MODID)).count();
    }

    @Test
    void theHostLoadsTheModWithEverythingRegistered() {
        // Host.start() must come first, since every assertion below reads global registries and
        // client state that the boot fills in.
        Host host = Host.start();

        assertEquals(10, ours(BuiltInRegistries.BLOCK));
        // The ten items match the ten stacks the creative tab test expects, in the same count.
        assertEquals(10, ours(BuiltInRegistries.ITEM));
        assertEquals(3, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(2, ours(BuiltInRegistries.MENU));
        assertEquals(7, ours(BuiltInRegistries.f_256894_));
        assertEquals(1, ours(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals(1, AlarmsMod.PACKET_HANDLER.getProtocolVersion());
        // The lists are compared in order, so the order in which messages are added to
        // PACKET_HANDLER is fixed by this check; a new packet inserted anywhere but the end shifts
        // every later name and fails it.
        assertEquals(List.of("UpdateLanternBlockEntityPacket", "UpdateAlarmControlPacket", "UpdateAlarmsPacket",
                "OpenAlarmItemConfigPacket", "SaveAlarmItemNamePacket", "UploadCustomSoundPacket", "SyncCustomSoundPacket",
                "PlayCustomSoundPacket", "PlayBuiltinSoundPacket", "StopCustomSoundPacket", "PurgeStaleSoundsPacket",
                "RequestCustomSoundsPacket"), AlarmsMod.PACKET_HANDLER.messageTypes().stream().map(Class::getSimpleName).toList());
        // Only the mod's first config is looked at, and only for a loaded spec by the time
        // Host.start() returns.
        assertTrue(Host.mods().get(AlarmsMod.MODID).configs().get(0).getSpec().isLoaded());
        // Exactly eight node types must belong to AlarmsLogic.MODULE, and looking up the string
        // PLAY_SOUND must give a value equal to the constant, so changing that node's id breaks
        // the second check.
        assertEquals(8, LogicApi.nodeTypes().stream().filter(t -> t.module == AlarmsLogic.MODULE).count());
        assertEquals(AlarmsLogic.PLAY_SOUND, LogicApi.nodeType("PLAY_SOUND"));

        // Client registrations: setup page, picker, both menu screens, colours, renderer with its model layer.
        assertEquals(1, LogicClientApi.pages(AlarmsLogic.MODULE).size());
        assertNotNull(LogicClientApi.picker(AlarmsLogic.SOUNDS_PICKER));
        // The menus are built directly with fixed ids 1 and 2 rather than opened, so only the
        // screen factory registered for each menu type is exercised.
        Inventory inventory = host.client().player.getInventory();
        assertInstanceOf(AlarmItemConfigScreen.class, MenuScreens.create(
                new AlarmItemConfigMenu(1, inventory, ItemStack.EMPTY), inventory, Component.literal("t")));
        // The cast on null picks the constructor overload that takes an AlarmBlockEntity, and that
        // constructor must accept a null one here.
        assertInstanceOf(LanternConfigurationScreen.class, MenuScreens.create(
                new LanternConfigurationMenu(2, inventory, (net.lornero.simpleMod.blocks.entity.AlarmBlockEntity) null), inventory, Component.literal("t")));
        // Both colours are asked for tint index 0; the block is given a null level and position,
        // so its colour must come from the state alone.
        assertEquals(0xFF0000, host.client().getItemColors().getColor(new ItemStack(AlarmsModItems.RED_ALARM.get()), 0));
        assertEquals(0x660000, host.client().getBlockColors().getColor(
                AlarmsModBlocks.RED_ALARM.get().defaultBlockState(), null, null, 0));
        assertInstanceOf(LanternBlockEntityRenderer.class,
                host.client().blockEntityRenderers().get(AlarmsModBlockEntities.ALARM_BLOCK_ENTITY.get()));
    }

    @Test
    void theCreativeTabListsTheAlarmsThenTheControlAndTheSpeaker() {
        Host host = Host.start();
        CreativeModeTab tab = host.creativeTab(AlarmsMod.resourceLoc("asterionalarms_tab"));

        // Each displayed stack is reduced to its item's registry path, so namespace and stack size
        // are ignored and the check fixes only which items appear and in what order: the eight
        // coloured alarms, then the control and the speaker.
        List<String> ids = tab.getDisplayItems().stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        assertEquals(List.of("red_alarm", "blue_alarm", "purple_alarm", "green_alarm", "yellow_alarm", "pink_alarm",
                "orange_alarm", "cyan_alarm", "alarm_control", "speaker"), ids);
        // The icon must be the red alarm, which is also the first entry listed above.
        assertEquals(AlarmsModItems.RED_ALARM.get(), tab.getIconItem().getItem());
    }
}
