/*
 * Contract for blocks that register their own client render layer.
 */
package net.lornero.simpleMod.blocks.interfaces;

public interface RenderLayerSupplier {
    void registerRenderLayer();
}
