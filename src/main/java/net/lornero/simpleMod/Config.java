/*
 * Defines the common config: three integer options in the customSounds section, plus getters that
 * return built-in defaults until the config is loaded. AlarmsMod registers SPEC as the COMMON
 * config.
 */
package net.lornero.simpleMod;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = AlarmsMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * These constants are both the spec defaults and the fallbacks used by read(), so the getters
     * report the same values before and after the config loads.
     */
    private static final int DEFAULT_UPLOAD_PERMISSION = 0;
    private static final int DEFAULT_MAX_SOUNDS = 64;
    private static final int DEFAULT_UPLOAD_COOLDOWN = 10;

    private static final ForgeConfigSpec.IntValue UPLOAD_PERMISSION_LEVEL;
    private static final ForgeConfigSpec.IntValue MAX_CUSTOM_SOUNDS;
    private static final ForgeConfigSpec.IntValue UPLOAD_COOLDOWN_SECONDS;

    static {
        // push and pop nest the three keys under customSounds: for example,
        // customSounds.maxCustomSounds.
        BUILDER.push("customSounds");
        UPLOAD_PERMISSION_LEVEL = BUILDER
                .comment("Permission level needed to upload custom sounds (0 = every player, 2 = operators).",
                        "The singleplayer host can always upload.")
                .defineInRange("uploadPermissionLevel", DEFAULT_UPLOAD_PERMISSION, 0, 4);
        MAX_CUSTOM_SOUNDS = BUILDER
                .comment("How many custom sounds the server keeps. New uploads are refused once this is reached.")
                .defineInRange("maxCustomSounds", DEFAULT_MAX_SOUNDS, 1, 512);
        UPLOAD_COOLDOWN_SECONDS = BUILDER
                .comment("Seconds a player must wait between finished uploads. Operators are exempt.")
                .defineInRange("uploadCooldownSeconds", DEFAULT_UPLOAD_COOLDOWN, 0, 3600);
        BUILDER.pop();
    }

    /**
     * Java runs static initializers in textual order. The static block above therefore defines all
     * three values before build() is called here.
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();

    public static int uploadPermissionLevel() {
        return read(UPLOAD_PERMISSION_LEVEL, DEFAULT_UPLOAD_PERMISSION);
    }

    public static int maxCustomSounds() {
        return read(MAX_CUSTOM_SOUNDS, DEFAULT_MAX_SOUNDS);
    }

    public static int uploadCooldownSeconds() {
        return read(UPLOAD_COOLDOWN_SECONDS, DEFAULT_UPLOAD_COOLDOWN);
    }

    /**
     * IntValue.get() throws IllegalStateException while the config is not loaded; read() catches
     * it and returns the fallback. For example, calling maxCustomSounds() early in startup returns
     * 64.
     */
    private static int read(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            // Config not loaded yet.
            return fallback;
        }
    }

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
    }
}
