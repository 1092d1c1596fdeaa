// Stand-in for Forge's ModConfigEvent: posted when a config file has loaded.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;

public class ModConfigEvent extends Event {
    /**
     * Unlike Forge's, Loading carries no ModConfig, so a listener cannot tell which config has
     * loaded.
     */
    public static class Loading extends ModConfigEvent {
    }
}
