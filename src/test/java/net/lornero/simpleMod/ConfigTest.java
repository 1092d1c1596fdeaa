/*
 * Writes a config file before the host starts and checks that loading the mod reads it: in-range
 * values are taken, out-of-range ones fall back to defaults and are written back, and reloading
 * with no content restores every default.
 */
package net.lornero.simpleMod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.loading.Host;

import org.junit.jupiter.api.Test;

/** The server config, in a JVM of its own (see the pom), so the config file is read when the mod loads. */
class ConfigTest {
    @Test
    void theServerConfigIsReadWhenTheModLoadsWithDefaultsForWhatIsMissingOrOutOfRange() throws Exception {
        Path file = Path.of(System.getProperty("host.gameDir", "run")).resolve("config").resolve("asterionalarms-common.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "[customSounds]\nuploadPermissionLevel = 3\nmaxCustomSounds = 9999\nuploadCooldownSeconds = 0\n");
        try {
            assertEquals(List.of(0, 64, 10), List.of(Config.uploadPermissionLevel(), Config.maxCustomSounds(), Config.uploadCooldownSeconds()));

            Host host = Host.start();
            // 9999 is out of range, so maxCustomSounds stays 64 and the file is rewritten with it.
            assertEquals(List.of(3, 64, 0), List.of(Config.uploadPermissionLevel(), Config.maxCustomSounds(), Config.uploadCooldownSeconds()));
            assertTrue(Files.readString(file).contains("maxCustomSounds = 64"));

            CustomSoundTest.loadConfig(host, null);
            assertEquals(List.of(0, 64, 10), List.of(Config.uploadPermissionLevel(), Config.maxCustomSounds(), Config.uploadCooldownSeconds()));
            assertTrue(Files.readString(file).contains("uploadCooldownSeconds = 10"));
        } finally {
            // Removing the file keeps later runs from starting with these values.
            Files.deleteIfExists(file);
        }
    }
}
