// Stand-in for Minecraft's HolderLookup: the registry lookup handed to block entity saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    /**
     * Empty here, unlike the game's Provider, which has lookup methods.
     */
    interface Provider {
    }
}
