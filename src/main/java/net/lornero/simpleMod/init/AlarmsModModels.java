/*
 * Client-only hooks for the lantern model and for resource reloads. The lantern's model layer is
 * registered so it can be baked from LanternBlockEntityModel's layer definition. A reload listener
 * calls CustomSoundPack once each resource reload reaches its apply stage.
 */
package net.lornero.simpleMod.init;

import net.lornero.simpleMod.client.CustomSoundPack;
import net.lornero.simpleMod.client.models.LanternBlockEntityModel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class AlarmsModModels {
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Without this entry the lantern layer could not be baked from its location.
        event.registerLayerDefinition(LanternBlockEntityModel.LAYER_LOCATION, LanternBlockEntityModel::createBodyLayer);
    }

    // Add a reload listener that notifies the custom sound pack once resources are reloaded
    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((preparationBarrier, resourceManager, prepareProfiler, applyProfiler, prepareExecutor, applyExecutor) -> {
            // Nothing is prepared, so the barrier is passed null; running on applyExecutor places
            // the callback after every listener's prepare stage has finished.
            return preparationBarrier.wait(null).thenRunAsync(CustomSoundPack::onResourcesLoaded, applyExecutor);
        });
    }

}
