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

    /** Closes the menu: first the screen (whose removed() may still send to the open menu), then the server's side. */
    @Override
    public void closeContainer() {
        minecraft.setScreen(null);
        setContainerMenu(null);
        ServerPlayer connection = minecraft.getConnection();
        if (connection != null) connection.getServer().execute(connection::closeContainer);
    }
}
