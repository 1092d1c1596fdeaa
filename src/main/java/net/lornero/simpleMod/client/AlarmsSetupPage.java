/*
 * Builds the alarm controller's setup controls in a 200x260 block centred in the host page. Each
 * control writes straight into fields of the AlarmsModule that the host core returns, and after
 * each change it sends the whole setting set to the server. Text fields, sliders and buttons are
 * registered with the host. The sound dropdown is held privately: render draws it last, and the
 * click, scroll and key hooks route input to it by hand so its open list can overlay the rest.
 * init must run before render or any input hook, because it creates the edit boxes and the
 * selector that those methods dereference.
 */
package net.lornero.simpleMod.client;

import com.asterion.logic.api.client.ControllerPage;
import com.asterion.logic.api.client.PageHost;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.logic.AlarmsLogic;
import net.lornero.simpleMod.logic.AlarmsModule;
import net.lornero.simpleMod.network.messages.UpdateAlarmControlPacket;
import net.lornero.simpleMod.network.messages.UpdateAlarmsPacket;
import net.lornero.simpleMod.utils.ServerSoundManager;
import net.lornero.simpleMod.utils.SoundRange;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/**
 * The alarms setup page. Widgets get added via {@link PageHost#addPageWidget};
 * the overlay-style {@link SoundSelectorWidget} is rendered and interacted
 * with manually from the page's hooks.
 */
public final class AlarmsSetupPage implements ControllerPage {

    private static final int SETUP_W = 200;
    private static final int SETUP_H = 260;
    /**
     * Evaluated once when the class loads, so installing the mod later in the same session does
     * not clear the warning drawn in render.
     */
    private static final boolean COLORFUL_LIGHTING_MISSING = !AlarmsMod.isModLoaded("colorful_lighting");

    private final PageHost host;
    /**
     * Taken in init and read again in render, so labels and fields share one snapshot of the
     * configured positions.
     */
    private AlarmControlScreenConfig.ScreenData config;
    private EditBox alarmNameField;
    private EditBox flashSpeedField;
    private SoundSelectorWidget soundSelector;
    /**
     * gl and gt are the top-left corner of the centred block; every fixed offset below, such as gt
     * + 106 for the sliders, is relative to them.
     */
    private int gl;
    private int gt;

    public AlarmsSetupPage(PageHost host) {
        this.host = host;
    }

    /**
     * Looked up on every call instead of being cached, so lambdas, sliders and send() always use
     * whatever module the host core returns at that moment.
     */
    private AlarmsModule module() {
        return host.core().module(AlarmsLogic.MODULE);
    }

    @Override
    public String title() {
        return "Alarms";
    }

    @Override
    public void init() {
        config = AlarmControlScreenConfig.getInstance().getScreenData();
        AlarmsModule m = module();
        // For example, with pageLeft 0 and pageWidth 400, gl = 0 + (400 - 200) / 2 = 100.
        gl = host.pageLeft() + (host.pageWidth() - SETUP_W) / 2;
        gt = host.pageTop() + (host.pageHeight() - SETUP_H) / 2;

        alarmNameField = createTextField(gl + config.elements.alarmNameField.x, gt + config.elements.alarmNameField.y,
                config.elements.alarmNameField.width, config.elements.alarmNameField.height, "Alarm Name",
                m.alarmName, v -> m.alarmName = v);
        flashSpeedField = createFlashField(gl + config.elements.flashSpeedField.x,
                gt + config.elements.flashSpeedField.y, config.elements.flashSpeedField.width,
                config.elements.flashSpeedField.height, String.valueOf(m.flashSpeed));

        // Both sliders take their starting value from the module once, here; later module changes
        // made elsewhere do not move them.
        host.addPageWidget(new VolumeSlider(gl + 10, gt + 106, 88, 18, m.volume));
        host.addPageWidget(new RangeSlider(gl + 102, gt + 106, 88, 18, m.range));
        host.addPageWidget(Button.m_253074_(loopLabel(), b -> {
            // The flag is flipped before the label is rebuilt and before send(), so the button
            // text and the packet both carry the new value.
            m.loop = !m.loop;
            b.m_93666_(loopLabel());
            send();
        }).m_252794_(gl + 10, gt + 128).m_253046_(180, 16).m_253136_());

        host.addPageWidget(Button.m_253074_(Component.m_237113_("Upload Sound"), b -> SoundUploader.openDialog(host))
                .m_252794_(gl + 10, gt + 218).m_253046_(88, 16).m_253136_());
        host.addPageWidget(Button
                .m_253074_(Component.m_237113_("▶ Test Sound"), b -> SoundUploader.preview(host, m.selectedSound,
                        m.volume, m.soundPhysics))
                .m_252794_(gl + 102, gt + 218).m_253046_(88, 16).m_253136_());

        // Deliberately not passed to addPageWidget: render, mouseClicked, mouseScrolled and
        // keyPressed drive it directly.
        soundSelector = new SoundSelectorWidget(gl + 10, gt + 158, 180, m.selectedSound,
                SoundUploader::allSounds, s -> {
            m.selectedSound = s;
            send();
        });
    }

    private Component loopLabel() {
        return Component.m_237113_(module().loop ? "Loop: ON — repeats while on" : "Loop: OFF — plays once");
    }

    /**
     * Two packets go out for every change, both carrying the controller position: the first
     * carries the full settings, the second only the position, in that order.
     */
    private void send() {
        AlarmsModule m = module();
        AlarmsMod.sendToServer(new UpdateAlarmControlPacket(host.core().pos(), m.alarmName, m.flashSpeed,
                m.selectedSound, m.volume, m.soundPhysics, m.range, m.loop));
        AlarmsMod.sendToServer(new UpdateAlarmsPacket(host.core().pos()));
    }

    private EditBox createTextField(int x, int y, int w, int h, String hint, String value, Consumer<String> onChange) {
        EditBox box = new EditBox(host.font(), x, y, w, h, Component.m_237113_(hint));
        box.m_94199_(32);
        box.m_94144_(value);
        box.m_94202_(-1);
        box.m_94151_(text -> {
            // The module field is updated before send(), so the packet built there reads the new
            // text.
            onChange.accept(text);
            send();
        });
        return host.addPageWidget(box);
    }

    private EditBox createFlashField(int x, int y, int w, int h, String value) {
        EditBox box = new EditBox(host.font(), x, y, w, h, Component.m_237113_("Flash Speed"));
        box.m_94199_(10);
        box.m_94144_(value);
        box.m_94202_(-1);
        box.m_94153_(text -> {
            // An empty box or a lone dot is allowed so the user can clear the field or start
            // typing a decimal.
            if (text.isEmpty() || text.equals(".")) return true;
            // Text made only of digits and dots must still parse and lie between 0 and 5. For
            // example, "4." parses as 4.0 and is accepted, "5.5" is rejected, and "1.2.3" passes
            // the pattern but throws on parsing and is rejected.
            if (!text.matches("[0-9.]*")) return false;
            try {
                float v = Float.parseFloat(text);
                return v >= 0 && v <= 5;
            } catch (NumberFormatException e) {
                return false;
            }
        });
        box.m_94151_(text -> {
            // Empty text leaves flashSpeed unchanged and sends nothing. A lone "." passes the
            // filter but throws here, so it is also ignored silently.
            if (text.isEmpty()) return;
            try {
                // The bounds 0 and 5 repeat the filter's range, so a value reaching the module
                // stays within them.
                module().flashSpeed = Mth.m_14036_(Float.parseFloat(text), 0, 5);
                send();
            } catch (NumberFormatException ignored) {
            }
        });
        return host.addPageWidget(box);
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        Font font = host.font();
        AlarmControlScreenConfig cfg = AlarmControlScreenConfig.getInstance();
        gui.m_280056_(font, config.elements.alarmNameLabel.text, gl + config.elements.alarmNameLabel.x,
                gt + config.elements.alarmNameLabel.y, cfg.parseColor(config.elements.alarmNameLabel.color), false);
        gui.m_280056_(font, config.elements.flashSpeedLabel.text, gl + config.elements.flashSpeedLabel.x,
                gt + config.elements.flashSpeedLabel.y, cfg.parseColor(config.elements.flashSpeedLabel.color), false);
        gui.m_280056_(font, "Volume", gl + 10, gt + 95, 0xFFFFFFFF, false);
        gui.m_280056_(font, "Hearing Range", gl + 102, gt + 95, 0xFFFFFFFF, false);
        gui.m_280056_(font, "Sound", gl + 10, gt + 148, 0xFFFFFFFF, false);

        String hint = String.format("MP3 or WAV — up to %.0fs", ServerSoundManager.MAX_CLIP_SECONDS);
        // Centred horizontally within the block and placed at gt + 206, that is SETUP_H - 54.
        gui.m_280056_(font, hint, gl + (SETUP_W - font.m_92895_(hint)) / 2, gt + SETUP_H - 54, 0xFFAAAAAA, false);

        if (COLORFUL_LIGHTING_MISSING) {
            String warn = "⚠ colorful-lighting not installed";
            gui.m_280056_(font, warn, gl + (SETUP_W - font.m_92895_(warn)) / 2, gt + SETUP_H - 22, 0xFFFFDD00, false);
        }

        // Drawn after all the labels so its open list lies over them.
        soundSelector.m_88315_(gui, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // A click outside the button and its open list closes the dropdown first. click() then
        // returns false for that point, so the host can still hand the click to other widgets.
        if (soundSelector.isOpen && !soundSelector.m_5953_(mx, my)) {
            soundSelector.isOpen = false;
        }
        return soundSelector.click(mx, my);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta) {
        // Scrolling only counts over the selector. While it is closed only the button area
        // matches, and scroll() returns false there.
        return soundSelector.m_5953_(mx, my) && soundSelector.scroll(delta);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && soundSelector.isOpen) { // ESC closes the dropdown, not the screen
            soundSelector.isOpen = false;
            return true;
        }
        // Only the first focused box gets the key. Escape unfocuses that box instead of closing
        // the screen, and any other key returns whatever the box reports. With no box focused the
        // key is left unhandled.
        for (EditBox box : new EditBox[]{alarmNameField, flashSpeedField}) {
            if (box.m_93696_()) {
                if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                    box.m_93692_(false);
                    return true;
                }
                return box.m_7933_(keyCode, scanCode, modifiers);
            }
        }
        return false;
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        // Short-circuits: the name field is tried first, and the flash field only sees the
        // character if the name field did not consume it.
        return alarmNameField.m_5534_(chr, modifiers) || flashSpeedField.m_5534_(chr, modifiers);
    }

    @Override
    public boolean capturesKeyboard() {
        // The host can use this to keep typed keys away from its own shortcuts while either box
        // has focus.
        return alarmNameField.m_93696_() || flashSpeedField.m_93696_();
    }

    @Override
    public void onHidden() {
        // Dropping focus here means capturesKeyboard returns false while the page is hidden, and
        // the dropdown comes back closed.
        alarmNameField.m_93692_(false);
        flashSpeedField.m_93692_(false);
        soundSelector.isOpen = false;
    }

    /** Volume slider snapped to 0.1 steps. */
    private class VolumeSlider extends AbstractSliderButton {
        VolumeSlider(int x, int y, int w, int h, float value) {
            // The start value is snapped and then bounded to 0..1. For example, 0.46 becomes 0.5
            // and the label reads "Volume: 50%".
            super(x, y, w, h, Component.m_237119_(), Mth.m_14008_(snap(value), 0, 1));
            // Called in the constructor so the label shows the value before any interaction.
            m_5695_();
        }

        private static double snap(double v) {
            return Math.round(v * 10.0) / 10.0;
        }

        @Override
        protected void m_5695_() {
            m_93666_(Component.m_237113_("Volume: " + Math.round(f_93577_ * 100) + "%"));
        }

        @Override
        protected void m_5697_() {
            // The snapped value is written back, so the knob jumps to the nearest tenth. For
            // example, 0.73 becomes 0.7 and module volume becomes 0.7f.
            f_93577_ = snap(f_93577_);
            module().volume = Mth.m_14036_((float) f_93577_, 0, 1);
        }

        @Override
        public void m_7691_(double mx, double my) {
            // The superclass runs first and then the packets are sent, so the server receives the
            // value the slider holds after that handling.
            super.m_7691_(mx, my);
            send();
        }
    }

    /** Hearing range slider spanning 8 to 500 blocks. */
    private class RangeSlider extends AbstractSliderButton {
        RangeSlider(int x, int y, int w, int h, int blocks) {
            super(x, y, w, h, Component.m_237119_(), toSlider(SoundRange.clamp(blocks)));
            m_5695_();
        }

        private static double toSlider(int blocks) {
            // 8 maps to 0 and 500 maps to 1. For example, 254 maps to 0.5. Blocks are clamped
            // before this call.
            return (blocks - SoundRange.MIN) / (double) (SoundRange.MAX - SoundRange.MIN);
        }

        private int toRange() {
            // Inverse of toSlider: MIN + value * (MAX - MIN), rounded to a whole block count and
            // clamped again. Unlike the volume slider, the slider value itself is not snapped.
            return SoundRange.clamp((int) Math.round(SoundRange.MIN + f_93577_ * (SoundRange.MAX - SoundRange.MIN)));
        }

        @Override
        protected void m_5695_() {
            m_93666_(Component.m_237113_(toRange() + " blocks"));
        }

        @Override
        protected void m_5697_() {
            // Stores the rounded block count, not the raw slider fraction.
            module().range = toRange();
        }

        @Override
        public void m_7691_(double mx, double my) {
            super.m_7691_(mx, my);
            send();
        }
    }

    /**
     * Embedded dropdown: a closed button that, when open, draws its scrollable
     * list below itself, overlaying whatever sits under the list.
     */
    private class SoundSelectorWidget extends AbstractWidget {
        /**
         * ROW is the pixel height of one list entry, VISIBLE the number of rows shown at once, and
         * CLOSED_H the height of the button.
         */
        private static final int ROW = 14;
        private static final int VISIBLE = 5;
        private static final int CLOSED_H = 20;

        private final Supplier<List<String>> sounds;
        private final Consumer<String> onSelected;
        /**
         * A separate copy of the selection. It changes only through click() and is never re-read
         * from the module.
         */
        private String selectedSound;
        boolean isOpen;
        /**
         * Index in the sound list of the first visible row. It stays between 0 and size - VISIBLE.
         */
        private int scrollOffset;

        SoundSelectorWidget(int x, int y, int w, String selected, Supplier<List<String>> sounds,
                            Consumer<String> onSelected) {
            super(x, y, w, CLOSED_H, Component.m_237113_("Sound"));
            this.sounds = sounds;
            this.selectedSound = selected;
            this.onSelected = onSelected;
        }

        private int openHeight(List<String> all) {
            // Two extra pixels for the border. For example, 3 sounds give 44, any count of 5 or
            // more gives 72, and an empty list gives 2.
            return Math.min(all.size() * ROW + 2, VISIBLE * ROW + 2);
        }

        private String displayName(String raw) {
            // Everything up to the last colon is dropped. For custom sounds the first
            // "custom/".length() characters are then removed, and underscores become spaces.
            String name = raw.contains(":") ? raw.substring(raw.lastIndexOf(':') + 1) : raw;
            name = SoundUploader.isCustom(raw)
                    ? "[Custom] " + name.substring("custom/".length())
                    : "[Mod] " + name;
            name = name.replace('_', ' ');
            Font font = host.font();
            // The text starts 3px in and must end before the chevron, which spans bw - 14 to
            // bw - 5, so 17px are reserved.
            int max = m_5711_() - 17;
            if (font.m_92895_(name) <= max) return name;
            // Cut to the space left after reserving the width of "...", so the ellipsis still ends
            // within max.
            return font.m_92834_(name, max - font.m_92895_("...")) + "...";
        }

        private int soundColor(String raw) {
            return SoundUploader.isCustom(raw) ? 0xFF5599FF : 0xFF44FF44;
        }

        @Override
        protected void m_87963_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
            Font font = host.font();
            List<String> all = sounds.get();

            int bx = m_252754_();
            int by = m_252907_();
            int bw = m_5711_();
            gui.m_280509_(bx, by, bx + bw, by + CLOSED_H, 0xFF000000);
            gui.m_280509_(bx + 1, by + 1, bx + bw - 1, by + CLOSED_H - 1, 0xFF4A4A4A);
            // White hover text applies only to the closed button; while the list is open the
            // button keeps its sound colour.
            boolean hoverClosed = !isOpen && m_5953_(mouseX, mouseY);
            gui.m_280056_(font, displayName(selectedSound), bx + 3, by + 6,
                    hoverClosed ? 0xFFFFFFFF : soundColor(selectedSound), false);

            // With cx = bw - 10, drawArrow covers cx - 4 to cx + 5, which is the bw - 14 to bw - 5
            // span reserved in displayName.
            drawArrow(gui, bx + bw - 10, by + 7, isOpen);

            if (!isOpen) return;

            // Float above everything; widgets rendered later can't cover the list.
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_252880_(0, 0, 400);
            int oh = openHeight(all);
            int dy = by + CLOSED_H;
            gui.m_280509_(bx, dy - 1, bx + bw, dy + oh, 0xFF000000);
            gui.m_280509_(bx + 1, dy, bx + bw - 1, dy + oh - 1, 0xFF4A4A4A);
            // Stops at VISIBLE rows or at the end of the list, whichever comes first.
            for (int i = 0; i < VISIBLE && scrollOffset + i < all.size(); i++) {
                String raw = all.get(scrollOffset + i);
                int iy = dy + i * ROW;
                boolean hover = mouseX >= bx + 1 && mouseX < bx + bw - 1 && mouseY >= iy && mouseY < iy + ROW;
                // The selected row's highlight takes priority over the hover highlight; only the
                // text colour still reacts to hover.
                if (raw.equals(selectedSound)) gui.m_280509_(bx + 1, iy, bx + bw - 1, iy + ROW, 0xFF5A5A5A);
                else if (hover) gui.m_280509_(bx + 1, iy, bx + bw - 1, iy + ROW, 0xFF555555);
                gui.m_280056_(font, displayName(raw), bx + 3, iy + 3,
                        hover ? 0xFFFFFFFF : soundColor(raw), false);
            }
            if (all.size() > VISIBLE) {
                int sx = bx + bw - 5;
                gui.m_280509_(sx, dy, bx + bw - 1, dy + oh - 1, 0xFF888888);
                // The thumb is proportional to the visible share. For example, with 12 sounds oh
                // is 72, barH is 71 * 5 / 12 = 29, maxScroll is 7, and at offset 7 barY is dy + 7
                // * 42 / 7 = dy + 42, the bottom.
                int barH = (oh - 1) * VISIBLE / all.size();
                int maxScroll = all.size() - VISIBLE;
                int barY = dy + (maxScroll > 0 ? scrollOffset * (oh - 1 - barH) / maxScroll : 0);
                gui.m_280509_(sx, barY, bx + bw - 1, barY + barH, 0xFF555555);
            }
            // Pops the pose pushed above, so widgets drawn afterwards do not inherit the z offset.
            gui.m_280168_().m_85849_();
        }

        /** Draws a 5px-tall ▲/▼ chevron. */
        private void drawArrow(GuiGraphics gui, int cx, int cy, boolean up) {
            for (int i = 0; i < 5; i++) {
                // Rows widen downward (1, 3, 5, 7, 9 px) when up is true and narrow when it is
                // false, so the open state points up.
                int x1 = up ? cx - i : cx - (4 - i);
                int x2 = up ? cx + i + 1 : cx + (5 - i);
                gui.m_280509_(x1, cy + i, x2, cy + i + 1, 0xFFFFFFFF);
            }
        }

        boolean click(double mx, double my) {
            int bx = m_252754_();
            int by = m_252907_();
            int bw = m_5711_();

            if (mx >= bx && mx < bx + bw && my >= by && my < by + CLOSED_H) {
                // Clicking the button toggles it. Scrolling re-centres on the selection either
                // way: for example, index 8 of 12 gives 8 - 2 = 6, within 0..7. An unknown
                // selection gives indexOf -1, which clamps to 0.
                isOpen = !isOpen;
                List<String> all = sounds.get();
                scrollOffset = Mth.m_14045_(all.indexOf(selectedSound) - VISIBLE / 2, 0,
                        Math.max(0, all.size() - VISIBLE));
                return true;
            }
            if (isOpen) {
                List<String> all = sounds.get();
                int dy = by + CLOSED_H;
                if (mx >= bx && mx < bx + bw && my >= dy && my < dy + openHeight(all)) {
                    // The row comes from the vertical offset. For example, my - dy = 30 gives row
                    // 2, so the entry at scrollOffset + 2.
                    int index = scrollOffset + (int) (my - dy) / ROW;
                    // Clicks in the bottom border or below the last entry fall through to false
                    // without closing the list.
                    if (index >= 0 && index < all.size()) {
                        selectedSound = all.get(index);
                        onSelected.accept(selectedSound);
                        isOpen = false;
                        return true;
                    }
                }
            }
            return false;
        }

        boolean scroll(double delta) {
            if (!isOpen) return false;
            // Moves exactly one row per event whatever the size of delta. A positive delta scrolls
            // toward the start of the list.
            scrollOffset = Mth.m_14045_(scrollOffset - (int) Math.signum(delta), 0,
                    Math.max(0, sounds.get().size() - VISIBLE));
            return true;
        }

        /** Open dropdown extends hit-testing below the button. */
        @Override
        public boolean m_5953_(double mx, double my) {
            int bx = m_252754_();
            int by = m_252907_();
            int bw = m_5711_();
            boolean onButton = mx >= bx && mx < bx + bw && my >= by && my < by + CLOSED_H;
            if (!isOpen) return onButton;
            int dy = by + CLOSED_H;
            // While open, the list area below the button also counts, which lets mouseClicked keep
            // the list open when one of its rows is clicked.
            return onButton || (mx >= bx && mx < bx + bw && my >= dy && my < dy + openHeight(sounds.get()));
        }

        @Override
        protected void m_168797_(NarrationElementOutput narration) {
            // Reuses displayName, so narration reads the same prefixed and possibly truncated text
            // that is drawn.
            narration.m_169146_(NarratedElementType.TITLE, Component.m_237113_("Sound: " + displayName(selectedSound)));
            narration.m_169146_(NarratedElementType.HINT, Component.m_237113_(
                    isOpen ? "Sound list open. Click to select." : "Click to open sound list."));
        }
    }
}
