// Stand-in for Minecraft's LocalPlayer: the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    /** Closes the menu as the game does: the close goes to the server first, then the screen closes (its removed() runs last). */
    @Override
    public void closeContainer() {
        ServerPlayer connection = minecraft.getConnection();
        // The game sends a close packet, while here the close runs as a server task.
        if (connection != null) connection.getServer().execute(connection::closeContainer);
        setContainerMenu(null);
        minecraft.setScreen(null);
    }
}
