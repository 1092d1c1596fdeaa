/*
 * Binds each mod menu type to the client screen that displays it. The binding happens during
 * client setup, after the menu types from AlarmsModMenus exist.
 */
package net.lornero.simpleMod.init;

import net.lornero.simpleMod.client.AlarmItemConfigScreen;
import net.lornero.simpleMod.client.LanternConfigurationScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class AlarmsModScreens {
    @SubscribeEvent
    public static void clientLoad(final FMLClientSetupEvent event) {
        // Client setup may run in parallel with other mods, so enqueueWork defers these
        // registrations to the main thread.
        event.enqueueWork(() -> {
            // Each factory receives the menu built by the client, the player's inventory and the
            // title, and wraps them in the matching screen.
            MenuScreens.register(AlarmsModMenus.LANTERN_CONFIGURATION_MENU.get(),
                    (menu, playerInventory, title) -> new LanternConfigurationScreen(menu, playerInventory, title));

            MenuScreens.register(AlarmsModMenus.ALARM_ITEM_CONFIG_MENU.get(),
                    (menu, playerInventory, title) -> new AlarmItemConfigScreen(menu, playerInventory, title));
        });
    }
}
