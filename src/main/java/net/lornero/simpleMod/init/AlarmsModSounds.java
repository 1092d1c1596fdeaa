/*
 * Creates the mod's sound events, each under a registry name that matches the path of the sound
 * location it plays. The registry entries let code refer to the sounds, while the sound files
 * themselves are resolved from the mod's resources. All sounds use the variable-range form.
 */
package net.lornero.simpleMod.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class AlarmsModSounds {
    /**
     * All entries share the mod namespace, so each field's full id is "asterionalarms:" followed
     * by its registry name.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "asterionalarms");

    //	Register any custom SoundEvents, with sounds.json and the respective sound files.
    public static final RegistryObject<SoundEvent> ALARM_FLASH = SOUND_EVENTS.register("alarm_flash",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("asterionalarms", "alarm_flash")));

    /**
     * createVariableRangeEvent makes the audible distance grow with the volume a sound is played
     * at, rather than using a fixed range.
     */
    public static final RegistryObject<SoundEvent> ALARM_01T = SOUND_EVENTS.register("alarm_01t",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("asterionalarms", "alarm_01t")));

    public static final RegistryObject<SoundEvent> ALARM_BUZZER = SOUND_EVENTS.register("alarm_buzzer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("asterionalarms", "alarm_buzzer")));

    /**
     * The registry name and the location path are written separately; renaming only one of them
     * leaves the registered event pointing at a different sound id.
     */
    public static final RegistryObject<SoundEvent> SCP_ALARM1 = SOUND_EVENTS.register("scp_alarm1",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("asterionalarms", "scp_alarm1")));

    public static final RegistryObject<SoundEvent> SCP_ALARM4 = SOUND_EVENTS.register("scp_alarm4",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("asterionalarms", "scp_alarm4")));

    public static final RegistryObject<SoundEvent> SCP_ALARM5 = SOUND_EVENTS.register("scp_alarm5",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("asterionalarms", "scp_alarm5")));

    /**
     * This is the last sound registered; the fields are created in declaration order, though order
     * does not affect their ids.
     */
    public static final RegistryObject<SoundEvent> WARHEAD_ALARM = SOUND_EVENTS.register("warhead_alarm",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("asterionalarms", "warhead_alarm")));
}
