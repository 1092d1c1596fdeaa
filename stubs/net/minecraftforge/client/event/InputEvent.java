// Stand-in for Forge's InputEvent: a mouse button press on the client; cancelling it stops the game's handling.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class MouseButton extends InputEvent {
        private final int button;
        private final int action;

        /** button: 0 left, 1 right; action: 1 press, 0 release. */
        public MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
        }

        public int getButton() { return button; }
        public int getAction() { return action; }
    }
}
