/*
 * Runs whole-game scenarios for the alarm and speaker blocks on a started host: it places them
 * from held items, switches them by setting active on the server's block entity, and ticks so the
 * change reaches the client's copy of the level. Each test checks both sides: server states, block
 * entities and the registry by name, the packets each player received, and the client's sounds,
 * block colours and rendered vertices. The static helpers at the top are shared, and every test
 * starts its own host.
 */
package net.lornero.simpleMod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.lornero.simpleMod.blocks.AlarmBlock;
import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.blocks.entity.SpeakerBlockEntity;
import net.lornero.simpleMod.client.RangedSoundInstance;
import net.lornero.simpleMod.init.AlarmsModBlocks;
import net.lornero.simpleMod.init.AlarmsModItems;
import net.lornero.simpleMod.items.AlarmBlockItem;
import net.lornero.simpleMod.network.messages.PlayBuiltinSoundPacket;
import net.lornero.simpleMod.network.messages.StopCustomSoundPacket;
import net.lornero.simpleMod.utils.AlarmRegistry;
import net.lornero.simpleMod.utils.SoundFlashPattern;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.fml.loading.Host;

import org.junit.jupiter.api.Test;

class AlarmWorldTest {
    /** The player places the item (named when name is not null) against the face of the block at against. */
    static BlockPos place(Host host, ServerPlayer player, ItemLike item, String name, BlockPos against, Direction face) {
        // Two items, so the placement that uses one leaves a count of 1 for the first test to
        // check; a non-null name is written onto the stack before it is held.
        ItemStack stack = new ItemStack(item, 2);
        if (name != null) AlarmBlockItem.setAlarmName(stack, name);
        host.hold(player, InteractionHand.MAIN_HAND, stack);
        host.rightClickBlock(player, against, face);
        // One tick lets the placement and its block update settle before callers read either
        // level.
        host.tick();
        // Assumes the block landed directly against the clicked face, e.g. clicking UP on (3, 63,
        // 0) gives (3, 64, 0).
        return against.relative(face);
    }

    /** Sounds the client started since the given snapshot (sounds here have no length, so older ones linger). */
    static List<SoundInstance> newSounds(Host host, List<SoundInstance> before) {
        // A fresh list, so removing the snapshot's entries leaves the sound manager's own
        // collection untouched.
        List<SoundInstance> now = new ArrayList<>(host.client().getSoundManager().getPlaying());
        // removeAll drops by equality, so a sound counts as new only if it was not in the
        // snapshot.
        now.removeAll(before);
        return now;
    }

    static List<Object> of(ServerPlayer player, Class<?> type) {
        // Keeps the order of receipt, and tests compare whole lists, so a missing or extra packet
        // fails.
        return player.received().stream().filter(type::isInstance).toList();
    }

    static boolean lit(Host host, BlockPos pos) {
        // Reads the client's copy of the state, so it reports what has been synced rather than
        // what the server set.
        return host.client().level.getBlockState(pos).getValue(AlarmBlock.ACTIVE);
    }

    @Test
    void aPlacedAlarmFacesTheClickedFaceBelongsToItsPlacerAndTakesTheItemsName() {
        Host host = Host.start();
        ServerPlayer dev = host.player();
        host.level().setBlockAndUpdate(new BlockPos(2, 64, 0), Blocks.STONE.defaultBlockState());

        // Clicking the east face of the stone at (2, 64, 0) places the alarm at (3, 64, 0).
        BlockPos pos = place(host, dev, AlarmsModItems.BLUE_ALARM.get(), "Hall", new BlockPos(2, 64, 0), Direction.EAST);

        BlockState state = host.level().getBlockState(pos);
        assertEquals(AlarmsModBlocks.BLUE_ALARM.get(), state.getBlock());
        assertEquals(Direction.EAST, state.getValue(AlarmBlock.FACING));
        assertEquals(1, dev.getMainHandItem().getCount());
        AlarmBlockEntity alarm = (AlarmBlockEntity) host.level().getBlockEntity(pos);
        assertEquals("#0000FF", alarm.hexColor);
        assertEquals(dev.getUUID(), alarm.owner);
        assertEquals("Hall", alarm.alarmName);
        // Placing a named alarm registers its position under that name in the server level.
        assertEquals(Set.of(pos), AlarmRegistry.getAlarmsByName(host.level(), "Hall"));
        // The block update carried the block entity to the client's copy of the level.
        AlarmBlockEntity seen = (AlarmBlockEntity) host.client().level.getBlockEntity(pos);
        assertEquals("Hall", seen.alarmName);
        assertEquals(dev.getUUID(), seen.owner);
        // Turned to the face: the lantern stands out of the west side of its block, against the stone.
        AABB shape = state.getBlock().m_5940_(state, host.level(), pos, CollisionContext.empty()).bounds();
        assertEquals(0.0, shape.minX, 1e-9);
        // In block-local terms the shape spans x from 0 to 3.8/16, the side facing the stone.
        assertEquals(3.8 / 16, shape.maxX, 1e-6);

        // Without a name the speaker gets an empty name and black colour, but it still records its
        // owner and the clicked face.
        BlockPos speaker = place(host, dev, AlarmsModItems.SPEAKER.get(), null, new BlockPos(-2, 63, 0), Direction.UP);
        SpeakerBlockEntity entity = assertInstanceOf(SpeakerBlockEntity.class, host.level().getBlockEntity(speaker));
        assertEquals(Direction.UP, host.level().getBlockState(speaker).getValue(AlarmBlock.FACING));
        assertEquals(dev.getUUID(), entity.owner);
        assertEquals("", entity.alarmName);
        assertEquals("#000000", entity.hexColor);
    }

    @Test
    void anActiveAlarmFlashesAndSoundsAtTheBlockForPlayersInRange() {
        Host host = Host.start();
        ServerPlayer dev = host.player();
        ServerPlayer near = host.join("Near");
        ServerPlayer far = host.join("Far");
        BlockPos pos = place(host, dev, AlarmsModItems.RED_ALARM.get(), null, new BlockPos(3, 63, 0), Direction.UP);
        // The sound is centred at (3.5, 64.5, 0.5) with range 30: dev is 12 blocks away, near
        // exactly 30 and far 31.
        host.move(dev, 3.5, 64.5, 12.5);
        host.move(near, 3.5, 64.5, 30.5);
        host.move(far, 3.5, 64.5, 31.5);
        List<SoundInstance> before = host.client().getSoundManager().getPlaying();
        AlarmBlockEntity alarm = (AlarmBlockEntity) host.level().getBlockEntity(pos);

        alarm.active = true;
        // One tick both lights the block and sends the sound, though active was set only on the
        // server entity.
        host.tick();

        assertTrue(lit(host, pos));
        // A lit alarm gives block light 15 at its position; a lit speaker, below, gives 0.
        assertEquals(15, host.level().getLightEngine().getBlockLight(pos));
        assertEquals(List.of(new PlayBuiltinSoundPacket("asterionalarms:alarm_buzzer", 3.5, 64.5, 0.5, 1f, 1f, 30f, false)),
                of(near, PlayBuiltinSoundPacket.class));
        // Near, at distance 30, gets the packet and far does not, so the range includes its edge.
        assertEquals(List.of(), of(far, PlayBuiltinSoundPacket.class));
        List<SoundInstance> sounds = newSounds(host, before);
        assertEquals(1, sounds.size());
        RangedSoundInstance sound = assertInstanceOf(RangedSoundInstance.class, sounds.get(0));
        assertEquals("asterionalarms:alarm_buzzer", sound.getLocation().toString());
        assertEquals(3.5, sound.getX());
        // 0.6 at 12 blocks and 0.2 at 24 fit a linear fall-off over the range of 30: 1 − 12/30 and
        // 1 − 24/30.
        assertEquals(0.6f, sound.getVolume(), 1e-5);
        host.move(dev, 3.5, 64.5, 24.5);
        host.tick();
        // The same instance is checked again, so its volume follows the listener after a tick
        // without a new sound starting.
        assertEquals(0.2f, sound.getVolume(), 1e-5);

        // Dark 20 ticks after lighting, with its light gone, then lit again 20 ticks later: 20 on,
        // 20 off.
        host.tick(19);
        assertFalse(lit(host, pos));
        assertEquals(0, host.level().getLightEngine().getBlockLight(pos));
        host.tick(20);
        assertTrue(lit(host, pos));

        alarm.active = false;
        host.tick();
        assertFalse(lit(host, pos));
        // Once deactivated it stays dark through a full 40-tick cycle.
        host.tick(40);
        assertFalse(lit(host, pos));
    }

    @Test
    void anActiveSpeakerStaysLitPlaysOnceLoopedAndStopsWhenDeactivatedOrBroken() {
        Host host = Host.start();
        ServerPlayer dev = host.player();
        ServerPlayer near = host.join("Near");
        BlockPos pos = place(host, dev, AlarmsModItems.SPEAKER.get(), null, new BlockPos(0, 63, 3), Direction.UP);
        List<SoundInstance> before = host.client().getSoundManager().getPlaying();
        SpeakerBlockEntity speaker = (SpeakerBlockEntity) host.level().getBlockEntity(pos);

        speaker.active = true;
        // 45 ticks is more than a flash cycle, yet only one play packet arrives: the speaker
        // starts one looping sound and stays lit.
        host.tick(45);

        assertTrue(lit(host, pos));
        assertEquals(0, host.level().getLightEngine().getBlockLight(pos));
        assertEquals(List.of(new PlayBuiltinSoundPacket("asterionalarms:alarm_buzzer", 0.5, 64.5, 3.5, 1f, 1f, 30f, true)),
                of(near, PlayBuiltinSoundPacket.class));
        List<SoundInstance> sounds = newSounds(host, before);
        assertEquals(1, sounds.size());
        assertTrue(sounds.get(0).isLooping());

        speaker.active = false;
        host.tick();
        assertFalse(lit(host, pos));
        // Deactivation sends one stop packet at the block centre, and the client's looping sound
        // ends.
        assertEquals(List.of(new StopCustomSoundPacket(0.5, 64.5, 3.5)), of(near, StopCustomSoundPacket.class));
        assertEquals(List.of(), newSounds(host, before));

        speaker.active = true;
        host.tick();
        // Reactivating sends a second play packet and starts exactly one new sound.
        assertEquals(2, of(near, PlayBuiltinSoundPacket.class).size());
        assertEquals(1, newSounds(host, before).size());
        host.breakBlock(dev, pos);
        host.tick();
        assertTrue(speaker.isRemoved());
        // Breaking the active speaker adds two stop packets to the first, three in all.
        assertEquals(3, of(near, StopCustomSoundPacket.class).size(), "to the listener, then the broadcast");
        assertEquals(List.of(), newSounds(host, before));
    }

    @Test
    void savedAlarmsAndSpeakersComeBackWithTheirSettingsOnTheServerAndTheClient() {
        Host host = Host.start();
        ServerPlayer dev = host.player();
        BlockPos pos = place(host, dev, AlarmsModItems.GREEN_ALARM.get(), "Vault", new BlockPos(4, 63, 4), Direction.UP);
        BlockPos speakerPos = place(host, dev, AlarmsModItems.SPEAKER.get(), "Vault", new BlockPos(-4, 63, 4), Direction.UP);
        AlarmBlockEntity alarm = (AlarmBlockEntity) host.level().getBlockEntity(pos);
        // Distinct values for each setting, so each one can be checked after the reload.
        alarm.flashSpeed = 2.5f;
        alarm.volume = 0.5f;
        alarm.range = 120;
        alarm.loop = false;
        alarm.soundPhysics = true;
        alarm.selectedSound = "asterionalarms:scp_alarm1";
        alarm.setSoundSync(new SoundFlashPattern(40, 2));
        ((AlarmBlockEntity) host.level().getBlockEntity(speakerPos)).range = 60;

        host.saveAndReload();

        AlarmBlockEntity server = (AlarmBlockEntity) host.level().getBlockEntity(pos);
        AlarmBlockEntity client = (AlarmBlockEntity) host.client().level.getBlockEntity(pos);
        // The client copy has these values only through sync, so both copies get the same checks.
        for (AlarmBlockEntity copy : List.of(server, client)) {
            assertEquals("#00FF00", copy.hexColor);
            assertEquals(2.5f, copy.flashSpeed);
            assertEquals(0.5f, copy.volume);
            assertEquals(120, copy.range);
            assertFalse(copy.loop);
            assertTrue(copy.soundPhysics);
            assertEquals("asterionalarms:scp_alarm1", copy.selectedSound);
            assertTrue(copy.hasSoundSync());
            assertEquals("Vault", copy.alarmName);
            assertEquals(dev.getUUID(), copy.owner);
        }
        assertInstanceOf(SpeakerBlockEntity.class, host.level().getBlockEntity(speakerPos));
        // The speaker entity casts to AlarmBlockEntity, and its range reaches the client as well.
        assertEquals(60, ((AlarmBlockEntity) host.client().level.getBlockEntity(speakerPos)).range);
        assertEquals(Set.of(pos, speakerPos), AlarmRegistry.getAlarmsByName(host.level(), "Vault"));

        host.level().unloadChunk(pos);
        // The alarm at x = 4 and the speaker at x = -4 lie in different chunks, so unloading one
        // leaves the other registered.
        assertEquals(Set.of(speakerPos), AlarmRegistry.getAlarmsByName(host.level(), "Vault"));
        host.level().loadChunk(pos);
        // Loading the chunk again restores both the entity's settings and its registry entry.
        assertEquals(120, ((AlarmBlockEntity) host.level().getBlockEntity(pos)).range);
        assertEquals(Set.of(pos, speakerPos), AlarmRegistry.getAlarmsByName(host.level(), "Vault"));
    }

    @Test
    void theClientTintsAlarmsByColourAndLitStateAndDrawsTheLanternTurnedToItsFacing() {
        Host host = Host.start();
        ServerPlayer dev = host.player();
        BlockPos pos = place(host, dev, AlarmsModItems.CYAN_ALARM.get(), null, new BlockPos(0, 63, 5), Direction.UP);
        AlarmBlockEntity alarm = (AlarmBlockEntity) host.level().getBlockEntity(pos);
        alarm.flashSpeed = 0;
        alarm.active = true;
        host.tick();
        alarm.hexColor = "#204060";
        // hexColor was changed directly, so markUpdated is what carries the new colour to the
        // client copy read below.
        alarm.markUpdated();
        host.tick();

        var colors = host.client().getBlockColors();
        // Tint index 0 takes the entity's colour; index 1 stays untinted at -1.
        assertEquals(0x204060, colors.getColor(host.client().level.getBlockState(pos), host.client().level, pos, 0));
        assertEquals(-1, colors.getColor(host.client().level.getBlockState(pos), host.client().level, pos, 1));
        RenderType type = RenderType.m_234338_(AlarmsMod.textureLoc("textures/block/alarm_block/lantern_inside"));
        // Lit and near, each channel is tripled and capped at 1: 3 × 0x20/255 ≈ 0.376, 3 ×
        // 0x40/255 ≈ 0.753, and 3 × 0x60/255 = 288/255 gives 1.
        assertColour(host.renderBlockEntity(pos, new PoseStack()).vertices(type), 3f * 0x20 / 255, 3f * 0x40 / 255, 1f);
        // z = 80 is 75 blocks from the alarm at (0, 64, 5), beyond 64, and the colour is halved
        // instead.
        host.move(dev, 0.5, 64.5, 80);
        assertColour(host.renderBlockEntity(pos, new PoseStack()).vertices(type), 0.5f * 0x20 / 255, 0.5f * 0x40 / 255, 0.5f * 0x60 / 255);

        // Unlit: darkened; the block change hands the entity its block's colour (cyan) again.
        alarm.active = false;
        host.tick();
        // Unlit, the block colour is darkened to 0x66 = 102 per full channel, about 0.4, while the
        // rendered lantern uses 0.3.
        assertEquals(0x006666, colors.getColor(host.client().level.getBlockState(pos), host.client().level, pos, 0));
        assertColour(host.renderBlockEntity(pos, new PoseStack()).vertices(type), 0f, 0.3f, 0.3f);
        // Item colours need no block entity: the orange alarm tints at index 0 and not at index 1.
        assertEquals(0xFF8000, host.client().getItemColors().getColor(new ItemStack(AlarmsModItems.ORANGE_ALARM.get()), 0));
        assertEquals(-1, host.client().getItemColors().getColor(new ItemStack(AlarmsModItems.ORANGE_ALARM.get()), 1));

        // For every facing the drawn lantern lies within the block's own turned shape.
        for (Direction facing : Direction.values()) {
            BlockState state = AlarmsModBlocks.CYAN_ALARM.get().defaultBlockState().setValue(AlarmBlock.FACING, facing);
            // Each facing is set on the server, and a tick carries it to the client before
            // rendering.
            host.level().setBlockAndUpdate(pos, state);
            host.tick();
            List<VertexConsumer.Vertex> drawn = host.renderBlockEntity(pos, new PoseStack()).vertices(type);
            assertEquals(24, drawn.size());
            AABB shape = state.getBlock().m_5940_(state, host.level(), pos, CollisionContext.empty()).bounds();
            for (VertexConsumer.Vertex v : drawn) {
                // Vertices are block-local like the shape's bounds and may overshoot each side by
                // up to 0.02.
                assertTrue(v.x() > shape.minX - 0.02 && v.x() < shape.maxX + 0.02
                        && v.y() > shape.minY - 0.02 && v.y() < shape.maxY + 0.02
                        && v.z() > shape.minZ - 0.02 && v.z() < shape.maxZ + 0.02, facing + ": " + v + " outside " + shape);
            }
        }

        // On in the dark half of its flash: a steady half brightness beyond 64 blocks, black near.
        alarm.flashSpeed = 1;
        alarm.active = true;
        // 21 ticks put it in the dark half of its flash, so the state is unlit while the alarm
        // stays active.
        host.tick(21);
        assertFalse(lit(host, pos));
        // Still at z = 80, beyond 64 blocks, the dark half shows half brightness; next to the
        // block it renders black.
        assertColour(host.renderBlockEntity(pos, new PoseStack()).vertices(type), 0f, 0.5f, 0.5f);
        host.move(dev, 0.5, 64.5, 0.5);
        assertColour(host.renderBlockEntity(pos, new PoseStack()).vertices(type), 0f, 0f, 0f);
        // Turned off while dark: the client's copy learns it too.
        alarm.active = false;
        host.tick();
        // The 0.3 unlit colour returns after one tick, so the client learns of the change even
        // though the state was already unlit.
        assertColour(host.renderBlockEntity(pos, new PoseStack()).vertices(type), 0f, 0.3f, 0.3f);
    }

    static void assertColour(List<VertexConsumer.Vertex> drawn, float red, float green, float blue) {
        // All 24 vertices must carry the same colour and the same fixed light value.
        assertEquals(24, drawn.size());
        for (VertexConsumer.Vertex v : drawn) {
            assertEquals(red, v.red(), 1e-5);
            assertEquals(green, v.green(), 1e-5);
            assertEquals(blue, v.blue(), 1e-5);
            assertEquals(15728880, v.light());
        }
    }
}
