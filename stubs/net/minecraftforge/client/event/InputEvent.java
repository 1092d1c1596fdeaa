// Stand-in for Forge's InputEvent: a mouse button press on the client; cancelling its pre phase stops the game's handling.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;

        /** button: 0 left, 1 right; action: 1 press, 0 release. */
        protected MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
        }

        public int getButton() { return button; }
        public int getAction() { return action; }

        /** Posted before the game handles the click. */
        public static class Pre extends MouseButton {
            public Pre(int button, int action) { super(button, action); }
        }
    }
}
