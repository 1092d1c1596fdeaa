/*
 * Creates the mod's two menu types through one generic helper. Each menu class supplies its
 * constructor as an IContainerFactory, which the client uses to build the menu when the server
 * opens it.
 */
package net.lornero.simpleMod.init;

import net.lornero.simpleMod.world.menus.AlarmItemConfigMenu;
import net.lornero.simpleMod.world.menus.LanternConfigurationMenu;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class AlarmsModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "asterionalarms");

    public static final RegistryObject<MenuType<LanternConfigurationMenu>> LANTERN_CONFIGURATION_MENU = register("lantern_configuration_menu", LanternConfigurationMenu::new);
    public static final RegistryObject<MenuType<AlarmItemConfigMenu>> ALARM_ITEM_CONFIG_MENU = register("alarm_item_config_menu", AlarmItemConfigMenu::new);

    /**
     * IContainerFactory lets the client-side constructor read extra data sent with the open
     * request; FeatureFlags.VANILLA_SET makes the menu available under the vanilla feature set.
     */
    public static <M extends AbstractContainerMenu> RegistryObject<MenuType<M>> register(String name, IContainerFactory<M> container) {
        return MENUS.register(name, () -> new MenuType<>(container, FeatureFlags.VANILLA_SET));
    }
}
