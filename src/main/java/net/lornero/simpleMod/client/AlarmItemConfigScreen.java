package net.lornero.simpleMod.client;

import net.lornero.simpleMod.world.menus.AlarmItemConfigMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

/**
 * Edits an alarm item's name. The text goes to the server only when the player closes the screen,
 * not on each keystroke.
 */
public class AlarmItemConfigScreen extends AbstractContainerScreen<AlarmItemConfigMenu> {

    private EditBox alarmNameField;

    public AlarmItemConfigScreen(AlarmItemConfigMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The field is at x 10 with width 160, which leaves a 10 px margin on each side of the 180
        // px panel.
        this.imageWidth = 180;
        this.imageHeight = 70;
    }

    @Override
    protected void init() {
        super.init();
        // Centres the panel. For example, a 480-wide window gives guiLeft (480 - 180) / 2 = 150.
        int guiLeft = (this.width - this.imageWidth) / 2;
        int guiTop = (this.height - this.imageHeight) / 2;

        // Create the text field
        this.alarmNameField = new EditBox(this.font, guiLeft + 10, guiTop + 30, 160, 18, Component.literal("Alarm Name"));
        // Set before setValue below, so a longer stored name is also clipped to 32 characters.
        this.alarmNameField.setMaxLength(32);
        this.alarmNameField.setTextColor(0xFFFFFFFF); // White text

        // Load current alarm name from either held item or menu's alarm item
        if (this.minecraft != null && this.minecraft.player != null) {
            net.minecraft.world.item.ItemStack currentStack = this.minecraft.player.getMainHandItem();
            // The off hand is read only when the main hand holds no alarm item, matching the order
            // the key handler accepts.
            if (currentStack.isEmpty() || !(currentStack.getItem() instanceof net.lornero.simpleMod.items.AlarmBlockItem)) {
                currentStack = this.minecraft.player.getOffhandItem();
            }
            if (!currentStack.isEmpty() && currentStack.getItem() instanceof net.lornero.simpleMod.items.AlarmBlockItem) {
                String currentName = net.lornero.simpleMod.items.AlarmBlockItem.getAlarmName(currentStack);
                this.alarmNameField.setValue(currentName);
            } else {
                // Fallback to menu's alarm item
                String currentName = net.lornero.simpleMod.items.AlarmBlockItem.getAlarmName(this.menu.getAlarmItem());
                this.alarmNameField.setValue(currentName);
            }
        } else {
            // Fallback to menu's alarm item
            String currentName = net.lornero.simpleMod.items.AlarmBlockItem.getAlarmName(this.menu.getAlarmItem());
            this.alarmNameField.setValue(currentName);
        }

        this.addRenderableWidget(this.alarmNameField);
        this.setInitialFocus(this.alarmNameField);
    }

    @Override
    protected void renderLabels(@NotNull GuiGraphics gui, int mouseX, int mouseY) {
        // These coordinates are relative to the panel's top-left corner. "Alarm Name:" at y 18
        // sits just above the field at y 30.
        gui.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFFFFFFFF, false);
        gui.drawString(this.font, "Alarm Name:", 10, 18, 0xFFFFFFFF, false);
    }

    @Override
    protected void renderBg(@NotNull GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        // Draw background
        int guiLeft = (this.width - this.imageWidth) / 2;
        int guiTop = (this.height - this.imageHeight) / 2;

        // Draw a dark gray background
        gui.fill(guiLeft, guiTop, guiLeft + this.imageWidth, guiTop + this.imageHeight, 0xFF4A4A4A);
        // Draw border
        gui.fill(guiLeft - 1, guiTop - 1, guiLeft + this.imageWidth + 1, guiTop, 0xFF000000);
        gui.fill(guiLeft - 1, guiTop + this.imageHeight, guiLeft + this.imageWidth + 1, guiTop + this.imageHeight + 1, 0xFF000000);
        gui.fill(guiLeft - 1, guiTop, guiLeft, guiTop + this.imageHeight, 0xFF000000);
        gui.fill(guiLeft + this.imageWidth, guiTop, guiLeft + this.imageWidth + 1, guiTop + this.imageHeight, 0xFF000000);
        // Decorative inner border
        gui.fill(guiLeft, guiTop, guiLeft + this.imageWidth, guiTop + 1, 0xFF2A2A2A);
        gui.fill(guiLeft, guiTop, guiLeft + 1, guiTop + this.imageHeight, 0xFF2A2A2A);
    }

    @Override
    public void onClose() {
        // Send the name to the server when closing, ahead of the close, while the server's menu
        // that the name is checked against is still open
        net.lornero.simpleMod.AlarmsMod.PACKET_HANDLER.send(
                new net.lornero.simpleMod.network.messages.SaveAlarmItemNamePacket(this.alarmNameField.getValue()),
                PacketDistributor.SERVER.noArg());
        // Runs on every close the player makes, including Escape and Enter. The current text is
        // sent even when it is unchanged.
        super.onClose();
    }

    @Override
    public void render(@NotNull GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        // Render background first
        this.renderBackground(gui, mouseX, mouseY, partialTicks);
        // Render the container (which renders labels)
        super.render(gui, mouseX, mouseY, partialTicks);
        // Render the text field
        this.alarmNameField.render(gui, mouseX, mouseY, partialTicks);
        // Render tooltip last
        this.renderTooltip(gui, mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
            // Closing goes through onClose(), so Enter also saves the name.
            this.onClose();
            return true;
        }
        if (this.alarmNameField.isFocused()) {
            // Swallows E while the field has focus, so the inventory key cannot close the screen
            // mid-typing.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_E) {
                return true;
            }
            if (this.alarmNameField.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        // Characters go to the field first; only the ones it does not consume reach the screen.
        return this.alarmNameField.charTyped(chr, modifiers) || super.charTyped(chr, modifiers);
    }
}
