// Stand-in for the logic-controller SDK's node edit message: the client sets a node's text (a picker field).
package com.asterion.logic.network;

import com.asterion.logic.controller.ControllerCore;
import com.asterion.logic.controller.LogicControllerMenu;
import com.asterion.logic.graph.LogicNode;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SetNodeTextMessage(BlockPos pos, int node, String text) {
    private static final int MAX_TEXT = 256;

    public static SetNodeTextMessage decode(FriendlyByteBuf buf) {
        return new SetNodeTextMessage(buf.readBlockPos(), buf.readVarInt(), buf.readUtf(MAX_TEXT));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeVarInt(node);
        buf.writeUtf(text, MAX_TEXT);
    }

    /** Server: only for the sender's open menu of that controller, and only a node with a picker field. */
    public void handle(CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null || !(player.f_36096_ instanceof LogicControllerMenu menu) || !menu.isFor(pos, player)) return;
            ControllerCore core = menu.core();
            LogicNode n = core.program().node(node);
            if (n == null || n.type.fields.stream().noneMatch(f -> f.picker() != null)) return;
            n.text = text;
            core.markChanged();
        });
        context.setPacketHandled(true);
    }
}
