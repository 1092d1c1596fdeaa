// Stand-in for Minecraft's InteractionResultHolder: a result and the item it leaves in hand.
package net.minecraft.world;

public record InteractionResultHolder<T>(InteractionResult result, T object) {
    public static <T> InteractionResultHolder<T> pass(T object) { return new InteractionResultHolder<>(InteractionResult.PASS, object); }
    public InteractionResult getResult() { return result; }
}
