package net.lornero.simpleMod.network.messages;

import java.util.Optional;
import java.util.function.Supplier;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.utils.AlarmRegistry;
import net.lornero.simpleMod.utils.ColorUtils;
import net.lornero.simpleMod.utils.ServerSoundManager;
import net.lornero.simpleMod.utils.SoundFlashPattern;
import net.lornero.simpleMod.world.menus.LanternConfigurationMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Packet sent from the client to the server when the player saves the
 * Alarm Configuration Menu.
 * <p>Each field is wrapped in {@link Optional} — only present fields are
 * applied, so absent fields leave the lantern's current values untouched.</p>
 *
 * <p>Direction: client → server</p>
 *
 * @param pos          the position of the lantern block being configured
 * @param flashSpeed   new flash speed multiplier if present
 * @param hexColor     new color in {@code #RRGGBB} format if present
 * @param active       new active state if present
 * @param alarmName    new alarm name if present
 * @param selectedSound new alarm sound ID if present
 */
public record UpdateLanternBlockEntityPacket(BlockPos pos, Optional<Float> flashSpeed, Optional<String> hexColor,
        Optional<Boolean> active, Optional<String> alarmName, Optional<String> selectedSound) {

    /**
     * Maximum encoded length for a string field.
     * Acts as a safety bound during deserialization to prevent excessive memory allocation
     * from malformed or malicious packets.
     */
    private static final int MAX_NAME_LEN = 32;
    /**
     * A color longer than 7 characters is rejected by writeUtf/readUtf rather than truncated.
     */
    private static final int MAX_COLOR_LEN = 7; // "#RRGGBB"
    private static final int MAX_SOUND_LEN = 128;

    /**
     * Deserializes an {@code UpdateLanternBlockEntityPacket} from the given buffer.
     * Each {@link Optional} field is read via {@link FriendlyByteBuf#readOptional}, which
     * handles the on-the-wire "present/absent" header automatically.
     *
     * <p><strong>Important:</strong> The read order must match the write order in
     * {@link #encode} exactly, as no field identifiers are used.</p>
     *
     * @param buf the incoming buffer
     * @return a fully populated {@code UpdateLanternBlockEntityPacket}
     */
    public static UpdateLanternBlockEntityPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        // Each readOptional consumes a presence flag and then the value only when present. The
        // five calls must follow encode's writeOptional order exactly.
        Optional<Float> flashSpeed = buf.readOptional(b -> b.readFloat());
        Optional<String> hexColor = buf.readOptional(b -> b.readUtf(MAX_COLOR_LEN));
        Optional<Boolean> active = buf.readOptional(b -> b.readBoolean());
        Optional<String> alarmName = buf.readOptional(b -> b.readUtf(MAX_NAME_LEN));
        Optional<String> selectedSound = buf.readOptional(b -> b.readUtf(MAX_SOUND_LEN));

        return new UpdateLanternBlockEntityPacket(pos, flashSpeed, hexColor, active, alarmName, selectedSound);
    }

    private static final String DEFAULT_SOUND = "asterionalarms:alarm_buzzer";

    /**
     * Serializes this packet into the given buffer.
     * Each {@link Optional}-wrapped field is written via
     * {@link FriendlyByteBuf#writeOptional}, which emits a presence flag followed by the
     * field bytes only if present.
     *
     * <p>This serializer and the matching {@link #decode(FriendlyByteBuf)} constructor
     * must be kept in sync manually.</p>
     *
     * @param buf the buffer to write to
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeOptional(flashSpeed, (b, v) -> b.writeFloat(v));
        buf.writeOptional(hexColor, (b, v) -> b.writeUtf(v, MAX_COLOR_LEN));
        buf.writeOptional(active, (b, v) -> b.writeBoolean(v));
        buf.writeOptional(alarmName, (b, v) -> b.writeUtf(v, MAX_NAME_LEN));
        buf.writeOptional(selectedSound, (b, v) -> b.writeUtf(v, MAX_SOUND_LEN));
    }

    /**
     * Handles this packet on the server side.
     * Validates the sending player, checks that the container menu is still open and
     * matches the packet's block position, then applies the configuration to the
     * {@link AlarmBlockEntity}. Fields are applied in a fixed order
     * (flash speed → color → active → alarm name → sound):
     * <ul>
     *   <li>The name diff must read the current alarm name before writing the new one.</li>
     *   <li>The previously selected sound is captured before any change so the sound
     *       restart can be given the old sound id.</li>
     *   <li>A single {@code setChanged()} call at the end persists all modified state.</li>
     * </ul>
     *
     * @param ctx the network context
     * @return {@code false} if not on the server side, {@code true} on successful enqueue
     */
    public boolean handle(Supplier<CustomPayloadEvent.Context> ctx) {
        CustomPayloadEvent.Context context = ctx.get();
        if (!context.isServerSide()) {
            return false;
        }

        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();

            // Sanity: makes sure player is online
            if (player == null) {
                return;
            }

            // Security check: the open menu must be the configuration menu of this
            // specific block and still valid for the player, so edits cannot be
            // sent to lanterns the player is not configuring.
            var openMenu = player.containerMenu;
            // The null check on getBlockEntity comes before getBlockPos, so a menu without an
            // entity is rejected instead of throwing. Any failed check drops the packet with only
            // a log line.
            if (!(openMenu instanceof LanternConfigurationMenu menu) || menu.getBlockEntity() == null || !menu.getBlockEntity().getBlockPos().equals(pos) || !menu.stillValid(player)) {
                AlarmsMod.LOGGER.warn("Rejected UpdateLanternBlockEntityPacket from {}: no matching valid menu at {}", player.getGameProfile().getName(), pos);
                return;
            }

            Level level = player.level();
            //Sanity: makes sure lantern is loaded
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // The entity is looked up again from the level. If pos holds no AlarmBlockEntity, the
            // task ends before any field, registry or setChanged call.
            if (!(blockEntity instanceof AlarmBlockEntity lantern)) {
                return;
            }

            // Snapshot the selected sound before it may be overwritten below
            String oldSound = lantern.selectedSound;
            // Only flash speed, color and active set this flag. A name-only or sound-only change
            // skips updateLightState.
            boolean needsLightUpdate = false;

            // Apply flash speed when present
            if (flashSpeed.isPresent()) {
                float requestedSpeed = flashSpeed.get();
                // Non-finite input (NaN, infinity) becomes 1.0, and finite input is clamped to
                // 0..5. For example, 7.5 becomes 5.0 and -2 becomes 0.0.
                lantern.flashSpeed = Float.isFinite(requestedSpeed) ? Mth.clamp(requestedSpeed, 0.0f, 5.0f) : 1.0f;
                needsLightUpdate = true;
            }

            // Apply hex color when present
            if (hexColor.isPresent()) {
                lantern.hexColor = ColorUtils.normalizeHexColor(hexColor.get());
                needsLightUpdate = true;
            }

            // Apply active state when present (pairs with updateLightState below)
            if (active.isPresent()) {
                lantern.active = active.get();
                needsLightUpdate = true;
            }

            // Apply alarm name when present — triggers re-registration if the name changed
            if (alarmName.isPresent()) {
                String oldName = lantern.alarmName;
                // The name is trimmed before comparing, so " A " sent against a stored "A" counts
                // as unchanged and leaves the registry alone.
                lantern.alarmName = alarmName.get().trim();
                // Update the Alarm registry in server-memory
                if (!oldName.equals(lantern.alarmName)) {
                    AlarmRegistry.update(level, pos, oldName, lantern.alarmName);
                }
            }

            // Apply sound configuration when present; invalid ids fall back to the default sound
            if (selectedSound.isPresent()) {
                String requestedSound = selectedSound.get().trim();
                // Only the trimmed id is checked. Any id that fails isValidSoundId is stored as
                // DEFAULT_SOUND, so the comparison below sees the fallback, not the request.
                lantern.selectedSound = isValidSoundId(requestedSound) ? requestedSound : DEFAULT_SOUND;
            }

            // If the flash speed was sent or the sound changed, reset the sound sync. If
            // the lantern is active, restart it under the new flash speed/sound.
            if ((flashSpeed.isPresent() || !oldSound.equals(lantern.selectedSound)) && lantern.setSoundSync(SoundFlashPattern.NONE)) {
                if (lantern.active) {
                    // The snapshot taken before any edits is passed as the previous sound id.
                    lantern.onSelectedSoundChangedWhileActive(oldSound);
                }
            }

            // Sync changed settings to the light state
            if (needsLightUpdate) {
                // This runs once after all fields are applied, so several light-related changes
                // cause a single update.
                lantern.updateLightState();
            }

            // Both calls run even when every optional field was absent.
            lantern.setChanged();
            lantern.markUpdated();
        });
        context.setPacketHandled(true);
        return true;
    }

    private static boolean isValidSoundId(String soundId) {
        return ServerSoundManager.isValidSoundId(soundId);
    }
}
