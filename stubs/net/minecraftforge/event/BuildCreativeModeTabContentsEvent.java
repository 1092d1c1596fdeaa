// Stand-in for Forge's BuildCreativeModeTabContentsEvent: posted on the mod bus while a tab's items are built.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
}
