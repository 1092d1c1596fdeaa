package net.lornero.simpleMod.client;

/**
 * Registered only for the client, so this handler never runs on a dedicated server.
 */
@net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "asterionalarms", bus = net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus.FORGE, value = net.minecraftforge.api.distmarker.Dist.CLIENT)
public class AlarmItemConfigKeyHandler {

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onMouseInput(net.minecraftforge.client.event.InputEvent.MouseButton.Pre event) {
        // Check if it's the right mouse button and pressed
        if (event.getButton() == org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_RIGHT && event.getAction() == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // Mouse input also arrives on the title screen and during loading, when there is no
            // player or world yet.
            if (mc.player == null || mc.level == null) {
                return;
            }

            // Check if shift is held
            boolean shiftPressed = mc.player.isShiftKeyDown();

            if (shiftPressed) {
                // Check if holding an alarm item
                net.minecraft.world.item.ItemStack mainHand = mc.player.getMainHandItem();
                net.minecraft.world.item.ItemStack offHand = mc.player.getOffhandItem();

                // Either hand counts here; the config screen prefers the main hand when it reads
                // the current name.
                boolean isAlarmItem = (mainHand.getItem() instanceof net.lornero.simpleMod.items.AlarmBlockItem) ||
                        (offHand.getItem() instanceof net.lornero.simpleMod.items.AlarmBlockItem);

                if (isAlarmItem) {
                    // Cancelled before the game handles it (only the pre phase can be cancelled),
                    // so the same click is not also handled as a normal use of the held item.
                    event.setCanceled(true);
                    // Send packet to server to open menu
                    net.lornero.simpleMod.AlarmsMod.PACKET_HANDLER.send(
                            new net.lornero.simpleMod.network.messages.OpenAlarmItemConfigPacket(),
                            net.minecraftforge.network.PacketDistributor.SERVER.noArg());
                }
            }
        }
    }
}
