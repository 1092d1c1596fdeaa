/*
 * Registers the alarms module's client UI: a settings page factory and a sound picker under the id
 * "asterionalarms:sounds". The picker hands listing, custom-sound detection, uploading and
 * previewing to SoundUploader, and only adds display logic on top.
 */
package net.lornero.simpleMod.client;

import com.asterion.logic.api.client.LogicClientApi;
import com.asterion.logic.api.client.LogicPicker;
import com.asterion.logic.api.client.ScreenContext;
import com.asterion.logic.graph.LogicNode;

import java.util.List;

import net.lornero.simpleMod.logic.AlarmsLogic;
import net.lornero.simpleMod.logic.AlarmsModule;

/** Client-side screens/UI for the alarms module. */
public final class AlarmsLogicClient {

    private AlarmsLogicClient() {}

    /**
     * Registers both entries each time it runs.
     */
    public static void init() {
        // Settings page for the alarms module.
        LogicClientApi.registerPage(AlarmsLogic.MODULE, AlarmsSetupPage::new);
        // Sound picker listing built-in and uploaded sounds, with Upload and Test actions.
        LogicClientApi.registerPicker("asterionalarms:sounds", new LogicPicker() {
            @Override public List<String> options(ScreenContext ctx) { return SoundUploader.allSounds(); }
            @Override public String label(String v) {
                // Custom sounds get a star prefix so they stand out from built-in ones.
                return (SoundUploader.isCustom(v) ? "\u2605 " : "") + LogicNode.prettyId(v);
            }
            // Opaque colours: bluish for custom sounds, greenish for built-in.
            @Override public int color(String v) { return SoundUploader.isCustom(v) ? 0xFF8FB4FF : 0xFFB8E0B8; }
            @Override public List<Button> buttons() {
                return List.of(
                        new Button("Upload", (ctx, v) -> SoundUploader.openDialog(ctx)),
                        new Button("\u25B6 Test", (ctx, v) -> {
                            // The module registered under AlarmsLogic.MODULE must be an
                            // AlarmsModule, or this cast throws.
                            AlarmsModule mod = (AlarmsModule) ctx.core().module(AlarmsLogic.MODULE);
                            // Reads volume and soundPhysics at click time, so the preview uses the
                            // current settings.
                            SoundUploader.preview(ctx, v, mod.volume, mod.soundPhysics);
                        }));
            }
        });
    }
}
