// Stand-in for the logic-controller SDK's controller screen: status lines, a tab per module page, the Program tab, toasts.
package com.asterion.logic.client;

import com.asterion.logic.LogicMod;
import com.asterion.logic.api.ControllerModule;
import com.asterion.logic.api.LogicField;
import com.asterion.logic.api.ModuleType;
import com.asterion.logic.api.client.ControllerPage;
import com.asterion.logic.api.client.LogicClientApi;
import com.asterion.logic.api.client.LogicPicker;
import com.asterion.logic.api.client.PageHost;
import com.asterion.logic.controller.ControllerCore;
import com.asterion.logic.controller.LogicControllerMenu;
import com.asterion.logic.graph.LogicNode;
import com.asterion.logic.network.SetNodeTextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.PacketDistributor;

/**
 * A 440 x 330 panel centred on the screen. Left column (x = leftPos + 8): the title, then each module's status lines
 * from y = topPos + 24, 12 px apart. Tabs (80 x 16, 84 px apart) from (pageLeft, topPos + 4): the module pages in
 * registration order, then "Program". The page area is 300 x 300 at (leftPos + 130, topPos + 24). The toast is drawn
 * at (leftPos, topPos - 12).
 */
public class LogicControllerScreen extends AbstractContainerScreen<LogicControllerMenu> implements PageHost {
    private static final int TAB_STEP = 84;

    private record Toast(String text, int until) {
    }

    private List<ControllerPage> pages;
    private int current;
    private volatile int ticks;
    private volatile Toast toast;

    public LogicControllerScreen(LogicControllerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 440;
        imageHeight = 330;
    }

    @Override
    protected void init() {
        super.init();
        if (pages == null) {
            if (core() == null) return;
            pages = new ArrayList<>();
            for (ModuleType<?> type : core().moduleTypes()) {
                for (Function<PageHost, ControllerPage> factory : LogicClientApi.pages(type)) pages.add(factory.apply(this));
            }
            pages.add(new ProgramPage());
        }
        for (int i = 0; i < pages.size(); i++) {
            int tab = i;
            addRenderableWidget(Button.m_253074_(Component.literal(pages.get(i).title()), b -> select(tab))
                    .m_252794_(pageLeft() + i * TAB_STEP, topPos + 4).m_253046_(80, 16).m_253136_());
        }
        pages.get(current).init();
    }

    /** The shown page, or null before the screen has its controller. */
    public ControllerPage page() {
        return pages == null ? null : pages.get(current);
    }

    private void select(int tab) {
        if (tab == current) return;
        pages.get(current).onHidden();
        current = tab;
        rebuild();
    }

    private void rebuild() {
        init(minecraft, width, height);
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        gui.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF202020);
        if (pages != null) {
            int x = pageLeft() + current * TAB_STEP;
            gui.fill(x, topPos + 20, x + 80, topPos + 22, 0xFFFFFFFF);
        }
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        super.render(gui, mouseX, mouseY, partialTick);
        ControllerCore core = core();
        if (core != null && pages != null) {
            List<ControllerModule.StatusLine> lines = new ArrayList<>();
            for (ControllerModule m : core.modules()) m.describe(lines);
            int y = topPos + 24;
            for (ControllerModule.StatusLine line : lines) {
                gui.drawString(font, line.text(), leftPos + 8, y, line.color(), false);
                y += 12;
            }
            page().render(gui, mouseX, mouseY, partialTick);
        }
        Toast t = toast;
        if (t != null && ticks < t.until()) gui.drawString(font, t.text(), leftPos, topPos - 12, 0xFFFFFFFF, true);
    }

    @Override
    public void tick() {
        ticks++;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        ControllerPage page = page();
        return page != null && page.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        ControllerPage page = page();
        return page != null && page.mouseScrolled(mouseX, mouseY, delta) || super.mouseScrolled(mouseX, mouseY, delta);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        ControllerPage page = page();
        if (page != null && (page.keyPressed(keyCode, scanCode, modifiers) || page.capturesKeyboard())) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        ControllerPage page = page();
        return page != null && page.charTyped(chr, modifiers) || super.charTyped(chr, modifiers);
    }

    @Override public ControllerCore core() { return menu.core(); }
    @Override public Font font() { return font; }
    @Override public int pageLeft() { return leftPos + 130; }
    @Override public int pageTop() { return topPos + 24; }
    @Override public int pageWidth() { return 300; }
    @Override public int pageHeight() { return 300; }

    @Override
    public <T extends AbstractWidget> T addPageWidget(T widget) {
        return addRenderableWidget(widget);
    }

    @Override
    public void toast(String message) {
        toast(message, 60);
    }

    @Override
    public void toast(String message, int ticks) {
        toast = new Toast(message, this.ticks + ticks);
    }

    /**
     * The nodes, one 12 px row each from (pageLeft, pageTop), 170 px wide: type name and summary. Clicking a row
     * selects the node; a node with a picker field then shows, from x = pageLeft + 175: the field's label at pageTop,
     * the picker's options in 12 px rows from pageTop + 12 (16 rows, scrolled by the wheel; clicking one sets the
     * node's text on the server), and the picker's buttons (60 x 16, 64 px apart) at pageTop + 208.
     */
    private final class ProgramPage implements ControllerPage {
        private static final int ROW = 12;
        private static final int LIST_W = 170;
        private static final int OPTION_ROWS = 16;
        private int selected = -1;
        private int scroll;

        @Override
        public String title() {
            return "Program";
        }

        private LogicNode selectedNode() {
            ControllerCore core = core();
            return core == null ? null : core.program().node(selected);
        }

        private LogicField pickerField(LogicNode node) {
            if (node == null) return null;
            for (LogicField f : node.type.fields) if (f.picker() != null && LogicClientApi.picker(f.picker()) != null) return f;
            return null;
        }

        private int pickerLeft() {
            return pageLeft() + LIST_W + 5;
        }

        @Override
        public void init() {
            LogicField field = pickerField(selectedNode());
            if (field == null) return;
            int x = pickerLeft();
            for (LogicPicker.Button b : LogicClientApi.picker(field.picker()).buttons()) {
                addPageWidget(Button.m_253074_(Component.literal(b.label()), w -> {
                    LogicNode node = selectedNode();
                    if (node != null) b.action().accept(LogicControllerScreen.this, node.text);
                }).m_252794_(x, pageTop() + ROW + OPTION_ROWS * ROW + 4).m_253046_(60, 16).m_253136_());
                x += 64;
            }
        }

        @Override
        public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
            List<LogicNode> nodes = core().program().nodes();
            for (int i = 0; i < nodes.size(); i++) {
                LogicNode n = nodes.get(i);
                int y = pageTop() + i * ROW;
                if (n.id == selected) gui.fill(pageLeft(), y, pageLeft() + LIST_W, y + ROW, 0xFF4A4A4A);
                gui.fill(pageLeft(), y + 1, pageLeft() + 3, y + ROW - 1, n.type.category.color());
                String summary = n.type.summarize(n);
                gui.drawString(font, n.type.name + (summary.isEmpty() ? "" : ": " + summary), pageLeft() + 5, y + 2, 0xFFFFFFFF, false);
            }
            LogicNode node = selectedNode();
            LogicField field = pickerField(node);
            if (field == null) return;
            LogicPicker picker = LogicClientApi.picker(field.picker());
            gui.drawString(font, field.label(), pickerLeft(), pageTop() + 2, 0xFFAAAAAA, false);
            List<String> options = picker.options(LogicControllerScreen.this);
            for (int i = 0; i < OPTION_ROWS && scroll + i < options.size(); i++) {
                String v = options.get(scroll + i);
                int y = pageTop() + ROW + i * ROW;
                if (v.equals(node.text)) gui.fill(pickerLeft(), y, pageLeft() + pageWidth(), y + ROW, 0xFF4A4A4A);
                gui.drawString(font, picker.label(v), pickerLeft() + 2, y + 2, picker.color(v), false);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (core() == null) return false;
            int row = (int) Math.floor((mouseY - pageTop()) / ROW);
            if (mouseX >= pageLeft() && mouseX < pageLeft() + LIST_W && row >= 0) {
                List<LogicNode> nodes = core().program().nodes();
                if (row >= nodes.size()) return false;
                selected = nodes.get(row).id;
                scroll = 0;
                rebuild();
                return true;
            }
            LogicNode node = selectedNode();
            LogicField field = pickerField(node);
            if (field == null || mouseX < pickerLeft() || mouseX >= pageLeft() + pageWidth() || row < 1 || row > OPTION_ROWS) return false;
            List<String> options = LogicClientApi.picker(field.picker()).options(LogicControllerScreen.this);
            int index = scroll + row - 1;
            if (index >= options.size()) return false;
            LogicMod.CHANNEL.send(new SetNodeTextMessage(core().pos(), node.id, options.get(index)), PacketDistributor.SERVER.noArg());
            return true;
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
            LogicField field = pickerField(selectedNode());
            if (field == null || mouseX < pickerLeft()) return false;
            int size = LogicClientApi.picker(field.picker()).options(LogicControllerScreen.this).size();
            scroll = Math.max(0, Math.min(scroll - (int) Math.signum(delta), size - OPTION_ROWS));
            return true;
        }
    }
}
