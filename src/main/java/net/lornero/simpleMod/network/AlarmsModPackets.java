/*
 * Registers every network message of the mod with the shared packet handler during common setup,
 * then builds that handler and logs once. Each call passes the message class and its encode,
 * decode and handle methods. Nine of the twelve also name the direction they may travel: four go
 * to the server and five go to clients, while three give no direction. Common setup runs on both
 * the client and the dedicated server, so both sides make the same twelve calls in the same order
 * before the handler is built.
 */
package net.lornero.simpleMod.network;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.network.messages.OpenAlarmItemConfigPacket;
import net.lornero.simpleMod.network.messages.PlayBuiltinSoundPacket;
import net.lornero.simpleMod.network.messages.PlayCustomSoundPacket;
import net.lornero.simpleMod.network.messages.PurgeStaleSoundsPacket;
import net.lornero.simpleMod.network.messages.RequestCustomSoundsPacket;
import net.lornero.simpleMod.network.messages.SaveAlarmItemNamePacket;
import net.lornero.simpleMod.network.messages.StopCustomSoundPacket;
import net.lornero.simpleMod.network.messages.SyncCustomSoundPacket;
import net.lornero.simpleMod.network.messages.UpdateAlarmControlPacket;
import net.lornero.simpleMod.network.messages.UpdateAlarmsPacket;
import net.lornero.simpleMod.network.messages.UpdateLanternBlockEntityPacket;
import net.lornero.simpleMod.network.messages.UploadCustomSoundPacket;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class AlarmsModPackets
{
    /**
     * Called once by the mod event bus when FMLCommonSetupEvent fires; the event object itself is
     * never read.
     */
    @SubscribeEvent
    public static void init(final FMLCommonSetupEvent event)
    {
        // Registered without an explicit direction
        AlarmsMod.addNetworkMessage(UpdateLanternBlockEntityPacket.class, UpdateLanternBlockEntityPacket::encode,
                UpdateLanternBlockEntityPacket::decode, UpdateLanternBlockEntityPacket::handle);
        AlarmsMod.addNetworkMessage(UpdateAlarmControlPacket.class, UpdateAlarmControlPacket::encode,
                UpdateAlarmControlPacket::decode, UpdateAlarmControlPacket::handle);
        AlarmsMod.addNetworkMessage(UpdateAlarmsPacket.class, UpdateAlarmsPacket::encode,
                UpdateAlarmsPacket::decode, UpdateAlarmsPacket::handle);
        // Client request asking the server to open the alarm item menu. It is server-bound like
        // the other three player requests below.
        AlarmsMod.addNetworkMessage(OpenAlarmItemConfigPacket.class, OpenAlarmItemConfigPacket::encode,
                OpenAlarmItemConfigPacket::decode, OpenAlarmItemConfigPacket::handle,
                NetworkDirection.PLAY_TO_SERVER);
        AlarmsMod.addNetworkMessage(SaveAlarmItemNamePacket.class, SaveAlarmItemNamePacket::encode,
                SaveAlarmItemNamePacket::decode, SaveAlarmItemNamePacket::handle,
                NetworkDirection.PLAY_TO_SERVER);
        AlarmsMod.addNetworkMessage(UploadCustomSoundPacket.class, UploadCustomSoundPacket::encode,
                UploadCustomSoundPacket::decode, UploadCustomSoundPacket::handle,
                NetworkDirection.PLAY_TO_SERVER);
        // The five client-bound messages from here on carry sound file chunks, play and stop
        // commands, and the stale-sound manifest.
        AlarmsMod.addNetworkMessage(SyncCustomSoundPacket.class, SyncCustomSoundPacket::encode,
                SyncCustomSoundPacket::decode, SyncCustomSoundPacket::handle,
                NetworkDirection.PLAY_TO_CLIENT);
        AlarmsMod.addNetworkMessage(PlayCustomSoundPacket.class, PlayCustomSoundPacket::encode,
                PlayCustomSoundPacket::decode, PlayCustomSoundPacket::handle,
                NetworkDirection.PLAY_TO_CLIENT);
        AlarmsMod.addNetworkMessage(PlayBuiltinSoundPacket.class, PlayBuiltinSoundPacket::encode,
                PlayBuiltinSoundPacket::decode, PlayBuiltinSoundPacket::handle,
                NetworkDirection.PLAY_TO_CLIENT);
        AlarmsMod.addNetworkMessage(StopCustomSoundPacket.class, StopCustomSoundPacket::encode,
                StopCustomSoundPacket::decode, StopCustomSoundPacket::handle,
                NetworkDirection.PLAY_TO_CLIENT);
        AlarmsMod.addNetworkMessage(PurgeStaleSoundsPacket.class, PurgeStaleSoundsPacket::encode,
                PurgeStaleSoundsPacket::decode, PurgeStaleSoundsPacket::handle,
                NetworkDirection.PLAY_TO_CLIENT);
        AlarmsMod.addNetworkMessage(RequestCustomSoundsPacket.class, RequestCustomSoundsPacket::encode,
                RequestCustomSoundsPacket::decode, RequestCustomSoundsPacket::handle,
                NetworkDirection.PLAY_TO_SERVER);
        // This must stay after the last addNetworkMessage call, so any new message has to be added
        // above this line to be registered before the handler is built.
        AlarmsMod.PACKET_HANDLER.build();
        AlarmsMod.LOGGER.info("Registered all Tresvane Alarms network messages");
    }
}
