// Stand-in for Minecraft's BuiltInRegistries: the game's registries, filled by the host from the mods' DeferredRegisters.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();

    /** In the order the host fills them: a later registry's entries may use an earlier one's. */
    public static final Registry<SoundEvent> f_256894_ = add(Registries.SOUND_EVENT);
    /**
     * A missing id gives null from this registry and ITEM, unlike the game's, which give air.
     */
    public static final Registry<Block> BLOCK = add(ResourceKey.createRegistryKey("block"));
    public static final Registry<Item> ITEM = add(ResourceKey.createRegistryKey("item"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(ResourceKey.createRegistryKey("block_entity_type"));
    public static final Registry<MenuType<?>> MENU = add(ResourceKey.createRegistryKey("menu"));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        ALL.put(key, registry);
        return registry;
    }

    public static Registry<?> byKey(ResourceKey<?> key) {
        return ALL.get(key);
    }

    public static Iterable<Registry<?>> inOrder() {
        return ALL.values();
    }
}
