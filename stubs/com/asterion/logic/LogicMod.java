// Stand-in for the logic-controller SDK's mod class: registers the controller menu, its screen and the SDK's channel.
package com.asterion.logic;

import com.asterion.logic.client.LogicControllerScreen;
import com.asterion.logic.controller.LogicControllerMenu;
import com.asterion.logic.network.SetNodeTextMessage;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(LogicMod.MODID)
public class LogicMod {
    public static final String MODID = "asterionlogic";

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, MODID);
    public static final RegistryObject<MenuType<LogicControllerMenu>> MENU = MENUS.register("controller",
            () -> new MenuType<>((IContainerFactory<LogicControllerMenu>) LogicControllerMenu::new, FeatureFlags.VANILLA_SET));

    public static final SimpleChannel CHANNEL = ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath(MODID, "main"))
            .networkProtocolVersion(1)
            .simpleChannel();

    public LogicMod(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        MENUS.register(modEventBus);
        modEventBus.addListener(this::commonSetup);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        CHANNEL.messageBuilder(SetNodeTextMessage.class, 0)
                .direction(PacketFlow.SERVERBOUND)
                .encoder(SetNodeTextMessage::encode)
                .decoder(SetNodeTextMessage::decode)
                .consumerNetworkThread(SetNodeTextMessage::handle)
                .add();
        CHANNEL.build();
    }

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            event.enqueueWork(() -> MenuScreens.register(MENU.get(), LogicControllerScreen::new));
        }
    }
}
