// Stand-in for Forge's ForgeConfigSpec, on NightConfig: ranged int values read from a TOML file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ForgeConfigSpec {
    private final List<IntValue> values;
    private boolean loaded;

    private ForgeConfigSpec(List<IntValue> values) {
        this.values = values;
        for (IntValue v : values) v.spec = this;
    }

    public boolean isLoaded() { return loaded; }

    /**
     * Loads the file, writing it with the defaults when missing; a missing, non-integer or out-of-range value is
     * corrected to its default and the file saved again.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            config.load();
            boolean changed = false;
            for (IntValue v : values) {
                Object raw = config.get(v.path);
                if (!(raw instanceof Integer i) || i < v.min || i > v.max) {
                    config.set(v.path, v.defaultValue);
                    changed = true;
                }
                if (v.comment != null) config.setComment(v.path, v.comment);
                v.value = config.getInt(v.path);
            }
            if (changed) config.save();
        }
        loaded = true;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<IntValue> values = new ArrayList<>();
        private String comment;

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        /**
         * With no section pushed this fails with IndexOutOfBoundsException, where Forge's pop
         * throws IllegalArgumentException for popping more than was pushed.
         */
        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            IntValue v = new IntValue(List.copyOf(full), defaultValue, min, max, comment);
            comment = null;
            values.add(v);
            return v;
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values)); }
    }

    public static class IntValue {
        private final List<String> path;
        private final int defaultValue, min, max;
        private final String comment;
        private ForgeConfigSpec spec;
        private int value;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.comment = comment;
        }

        public int get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }
    }
}
