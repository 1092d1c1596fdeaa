/*
 * Client screen for naming an alarm block. It has a single text field that edits the block
 * entity's alarmName in place, and each change to the text sends the new name to the server. init
 * seeds the field from the block entity's current name. The responder set in createTextField
 * writes the value locally, marks the block entity changed and calls sendUpdate. keyPressed and
 * charTyped route input to the field first, with Enter closing the screen; renderBg draws a flat
 * grey panel, and render adds the label on top.
 */
package net.lornero.simpleMod.client;

import java.util.Optional;
import java.util.function.Consumer;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.network.messages.UpdateLanternBlockEntityPacket;
import net.lornero.simpleMod.world.menus.LanternConfigurationMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public class LanternConfigurationScreen extends AbstractContainerScreen<LanternConfigurationMenu> {
    /**
     * Edits land in this client-side copy at once; the server learns of them only through
     * sendUpdate.
     */
    private final AlarmBlockEntity blockEntity;
    private EditBox alarmNameField;

    public LanternConfigurationScreen(LanternConfigurationMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // init, render and renderBg each recompute guiLeft and guiTop from these sizes to centre
        // the 180×70 panel.
        this.imageWidth = 180;
        this.imageHeight = 70;
        this.blockEntity = menu.getBlockEntity();
    }

    @Override
    protected void renderLabels(@NotNull GuiGraphics gui, int mouseX, int mouseY) {
        gui.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFFFFFFFF, false);
    }

    @Override
    protected void init() {
        super.init();
        // On a 480×270 scaled screen the panel starts at (150, 100), which puts the field at (160,
        // 130).
        int guiLeft = (this.width - this.imageWidth) / 2;
        int guiTop = (this.height - this.imageHeight) / 2;
        int padding = 10;

        // Alarm Name field
        alarmNameField = createTextField(
                guiLeft + padding, guiTop + 30, 160, 18,
                "Alarm Name", blockEntity.alarmName, value -> {
                    blockEntity.alarmName = value;
                    blockEntity.setChanged();
                });
        // With initial focus the player can type straight away without clicking the field.
        this.setInitialFocus(alarmNameField);
    }

    /**
     * setValue runs before setResponder, so filling in the initial text sends no packet. After
     * that, each change runs onChange, marks the block entity changed and sends the full name.
     */
    private EditBox createTextField(int x, int y, int width, int height,
                                    String label, String initial,
                                    Consumer<String> onChange) {
        EditBox field = new EditBox(this.font, x, y, width, height, Component.literal(label));
        field.setMaxLength(32);
        field.setValue(initial);
        field.setTextColor(0xFFFFFFFF);
        field.setResponder(text -> {
            onChange.accept(text);
            blockEntity.setChanged();
            sendUpdate();
        });
        this.addRenderableWidget(field);
        return field;
    }

    private void sendUpdate() {
        // Only the fourth Optional carries a value, the current alarmName; the other four are
        // empty.
        AlarmsMod.PACKET_HANDLER.send(new UpdateLanternBlockEntityPacket(
                blockEntity.getBlockPos(),
                Optional.empty(),
                Optional.empty(),
                Optional.empty(),
                Optional.of(blockEntity.alarmName),
                Optional.empty()
        ), PacketDistributor.SERVER.noArg());
    }

    @Override
    public void removed() {
        super.removed();
    }

    @Override
    public void render(@NotNull GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        this.renderBackground(gui, mouseX, mouseY, partialTicks);
        super.render(gui, mouseX, mouseY, partialTicks);
        alarmNameField.render(gui, mouseX, mouseY, partialTicks);

        int guiLeft = (this.width - this.imageWidth) / 2;
        int guiTop = (this.height - this.imageHeight) / 2;
        // Drawn at panel top + 18, just above the field at + 30.
        gui.drawString(this.font, "Alarm Name:", guiLeft + 10, guiTop + 18, 0xFFFFFFFF, false);

        this.renderTooltip(gui, mouseX, mouseY);
    }

    @Override
    protected void renderBg(@NotNull GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        int guiLeft = (this.width - this.imageWidth) / 2;
        int guiTop = (this.height - this.imageHeight) / 2;

        int bgColor = 0xFF4A4A4A;
        int darkBorder = 0xFF2A2A2A;
        int blackBorder = 0xFF000000;

        // The fill comes first. One-pixel black lines then frame the panel just outside its edges,
        // and dark lines are drawn over the fill along the top and left inner edges.
        gui.fill(guiLeft, guiTop, guiLeft + imageWidth, guiTop + imageHeight, bgColor);
        gui.fill(guiLeft - 1, guiTop - 1, guiLeft + imageWidth + 1, guiTop, blackBorder);
        gui.fill(guiLeft - 1, guiTop + imageHeight, guiLeft + imageWidth + 1, guiTop + imageHeight + 1, blackBorder);
        gui.fill(guiLeft - 1, guiTop, guiLeft, guiTop + imageHeight, blackBorder);
        gui.fill(guiLeft + imageWidth, guiTop, guiLeft + imageWidth + 1, guiTop + imageHeight, blackBorder);
        gui.fill(guiLeft, guiTop, guiLeft + imageWidth, guiTop + 1, darkBorder);
        gui.fill(guiLeft, guiTop, guiLeft + 1, guiTop + imageHeight, darkBorder);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter is handled before the field sees the key, so it always closes the screen, even
        // while typing.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            this.onClose();
            return true;
        }
        // While typing, swallow E so the inventory key doesn't close the screen
        if (alarmNameField.isFocused()) {
            if (keyCode == GLFW.GLFW_KEY_E) {
                return true;
            }
            // Other keys go to the focused field first, so its editing keys aren't handled as
            // screen shortcuts.
            if (alarmNameField.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        // The field gets first refusal of every character; if it doesn't take it, the screen
        // handles it.
        if (alarmNameField.charTyped(chr, modifiers)) return true;
        return super.charTyped(chr, modifiers);
    }

}
