/*
 * Registers the alarms module type with the logic API, then builds eight node types that act on
 * it, followed by name aliases and default wiring. MODULE is assigned first because every builder
 * and action refers to it, and the public static fields stay null until init runs. Each node keeps
 * its editor values in the node's text, flag and number slots, seeds them through defaults and
 * renders them through summary. At run time an action fetches the module instance with
 * ctx.module(MODULE) and then either writes an override field and calls changed(), or calls a
 * module method.
 */
package net.lornero.simpleMod.logic;

import com.asterion.logic.api.LogicApi;
import com.asterion.logic.api.LogicCategory;
import com.asterion.logic.api.LogicField;
import com.asterion.logic.api.LogicNodeType;
import com.asterion.logic.api.ModuleType;
import com.asterion.logic.graph.LogicNode;

import java.util.Locale;

import net.lornero.simpleMod.utils.SoundFlashPattern;
import net.lornero.simpleMod.utils.SoundRange;

/**
 * Wires AsterionAlarms into the SDK: the Controller module and its nodes.
 */
public final class AlarmsLogic {

    /** Sound picker registry key. */
    public static final String SOUNDS_PICKER = "asterionalarms:sounds";

    /**
     * Each node builder takes one of these shared categories as its third argument: sound
     * settings, power on/off, and flash timing.
     */
    public static final LogicCategory SOUND = new LogicCategory("Sound", 0xFF2E7D5B);
    public static final LogicCategory ALARMS = new LogicCategory("Alarms", 0xFFA83A3A);
    public static final LogicCategory LIGHT = new LogicCategory("Light", 0xFF4A5FA8);

    /**
     * Set only by init; every action and the default wiring read it to reach the module instance
     * for the current context.
     */
    public static ModuleType<AlarmsModule> MODULE;
    public static LogicNodeType PLAY_SOUND;
    public static LogicNodeType SET_VOLUME;
    public static LogicNodeType SET_RANGE;
    public static LogicNodeType SET_LOOP;
    public static LogicNodeType ALARMS_ON;
    public static LogicNodeType ALARMS_OFF;
    public static LogicNodeType SET_FLASH;

    private AlarmsLogic() {}

    public static void init() {
        // This must come before the node builders, because .module(MODULE) would otherwise receive
        // null.
        MODULE = LogicApi.registerModule("asterionalarms", AlarmsModule::new);

        PLAY_SOUND = LogicApi.register(LogicNodeType.builder("asterionalarms:play_sound",
                        "Play sound", SOUND)
                .module(MODULE)
                .fields(LogicField.picker("Sound:", SOUNDS_PICKER),
                        LogicField.toggle(0, "Loop: ON", "Loop: OFF (play once)"))
                .defaults(n -> {
                    // A new node loops by default, and text holds the sound id chosen through the
                    // SOUNDS_PICKER registry, so its summary reads like "Alarm buzzer · loop" if
                    // prettyId turns the id into a readable name.
                    n.flag = true;
                    n.text = "asterionalarms:alarm_buzzer";
                })
                .summary(n -> LogicNode.prettyId(n.text)
                        + (n.flag ? " \u00b7 loop" : " \u00b7 once"))
                .action((ctx, n) -> ctx.module(MODULE).playSound(n.text, n.flag))
                .build());

        SET_VOLUME = LogicApi.register(LogicNodeType.builder("asterionalarms:set_volume",
                        "Set volume", SOUND)
                .module(MODULE)
                .fields(LogicField.number("Volume (0-100 %)", 0f, 100f, 1f))
                .defaults(n -> n.number = 100f)
                .summary(n -> Math.round(n.number) + "%")
                .action((ctx, n) -> {
                    AlarmsModule m = ctx.module(MODULE);
                    // The editor value is a percentage, while the module stores a fraction: 75
                    // becomes 0.75 and 100 becomes 1.0.
                    m.ovVolume = n.number / 100f;
                    // Every override write in these nodes is followed by changed() on the same
                    // module.
                    m.changed();
                })
                .build());

        SET_RANGE = LogicApi.register(LogicNodeType.builder("asterionalarms:set_range",
                        "Set hearing range", SOUND)
                .module(MODULE)
                .fields(LogicField.number("Range (8-500 blocks)", SoundRange.MIN, SoundRange.MAX, 1f))
                .defaults(n -> n.number = 60f)
                .summary(n -> Math.round(n.number) + " blocks")
                .action((ctx, n) -> {
                    AlarmsModule m = ctx.module(MODULE);
                    // The range is rounded to whole blocks, so 59.6 becomes 60, and the editor
                    // limits it to SoundRange.MIN..MAX.
                    m.ovRange = Math.round(n.number);
                    m.changed();
                })
                .build());

        SET_LOOP = LogicApi.register(LogicNodeType.builder("asterionalarms:set_loop",
                        "Set loop", SOUND)
                .module(MODULE)
                .fields(LogicField.toggle(0, "Loop: ON", "Loop: OFF"))
                .defaults(n -> n.flag = true)
                .summary(n -> n.flag ? "loop on" : "loop off")
                .action((ctx, n) -> {
                    AlarmsModule m = ctx.module(MODULE);
                    // The override is stored as an int, 1 or 0, rather than as a boolean.
                    m.ovLoop = n.flag ? 1 : 0;
                    m.changed();
                })
                .build());

        ALARMS_ON = LogicApi.register(LogicNodeType.builder("asterionalarms:alarms_on",
                        "Turn alarms on", ALARMS)
                .module(MODULE)
                .description("Turns on every alarm and speaker with this controller's name, "
                        + "with the sound now in effect.")
                .summary(n -> "with current sound")
                .action((ctx, n) -> ctx.module(MODULE).setPower(true))
                .build());
        ALARMS_OFF = LogicApi.register(LogicNodeType.builder("asterionalarms:alarms_off",
                        "Turn alarms off", ALARMS)
                .module(MODULE)
                .fields(LogicField.choice(
                        "Skip if another side still has a signal:", 0, "Yes", "No"))
                .defaults(n -> n.flag = true)
                .summary(n -> n.flag ? "if no other side on" : "always")
                .action((ctx, n) -> {
                    // With the skip option set, alarms stay on while any other
                    // side still has a signal.
                    boolean otherSideOn = false;
                    // All four sides are checked except the one that fired this node. For example,
                    // if side 2 fired while side 0 still has input, otherSideOn becomes true.
                    for (int s = 0; s < 4; s++) {
                        if (s != ctx.side() && ctx.input(s)) otherSideOn = true;
                    }
                    // With the flag set, the node returns before setPower(false), so the alarms
                    // stay on. With "No" chosen, the flag is false and power is always cut.
                    if (n.flag && otherSideOn) return;
                    ctx.module(MODULE).setPower(false);
                })
                .build());

        // The step passed here is 0 rather than 1, unlike the other number fields. The summary
        // uses Locale.ROOT so the decimal separator is always a dot, for example 2 becomes "2.0".
        SET_FLASH = LogicApi.register(LogicNodeType.builder("asterionalarms:set_flash",
                        "Set flash speed", LIGHT)
                .module(MODULE)
                .fields(LogicField.number("Flash speed (0-5)", 0f, 5f, 0f))
                .defaults(n -> n.number = 1f)
                .summary(n -> String.format(Locale.ROOT, "%.1f", n.number))
                .action((ctx, n) -> ctx.module(MODULE).setFlashSpeed(n.number))
                .build());
        // Fits the flash rhythm to the selected clip; "per clip" is the number
        // of flashes over the clip's length.
        LogicApi.register(LogicNodeType.builder("asterionalarms:sync_flashes_to_sound",
                        "Sync flashes to sound", LIGHT)
                .module(MODULE)
                .description("Fits the flashes to the selected uploaded sound. Uses "
                        + "the manual speed when the clip is unavailable or too short.")
                .fields(LogicField.number("Flashes per clip", 1f, SoundFlashPattern.MAX_FLASHES, 1f))
                .defaults(n -> n.number = 1f)
                .summary(n -> Math.round(n.number) + " per clip")
                .action((ctx, n) ->
                        ctx.module(MODULE).syncFlashesToSound(Math.round(n.number)))
                .build());

        // Aliases mapping the upper-case node names to the registered ids.
        LogicApi.alias("PLAY_SOUND", PLAY_SOUND.id);
        LogicApi.alias("SET_VOLUME", SET_VOLUME.id);
        LogicApi.alias("SET_RANGE", SET_RANGE.id);
        LogicApi.alias("SET_LOOP", SET_LOOP.id);
        LogicApi.alias("ALARMS_ON", ALARMS_ON.id);
        LogicApi.alias("ALARMS_OFF", ALARMS_OFF.id);
        LogicApi.alias("SET_FLASH", SET_FLASH.id);

        // Default wiring: an unconnected ON side drives Turn alarms on, an
        // unconnected OFF side Turn alarms off.
        LogicApi.addDefaultWiring(MODULE, (g, onSide, offSide, _db) -> {
            // A negative next[0] means output 0 of the ON side has no link yet, so existing wiring
            // is never overwritten. The new node is placed at x 170, level with the side.
            if (onSide.next[0] < 0) {
                LogicNode on = g.add(ALARMS_ON, 170, onSide.y);
                // The connection is made only if the graph actually created the node, since g.add
                // can return null.
                if (on != null) g.connect(onSide.id, 0, on.id);
            }
            // The OFF side follows the same rule, adding a Turn alarms off node, which keeps the
            // skip-if-other-side default of true.
            if (offSide.next[0] < 0) {
                LogicNode off = g.add(ALARMS_OFF, 170, offSide.y);
                if (off != null) g.connect(offSide.id, 0, off.id);
            }
        });
    }
}
