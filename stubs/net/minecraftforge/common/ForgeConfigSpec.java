// Stand-in for Forge 47: holds only what maidreform calls. Values start at their defaults.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) { this.values = values; }

    /** Every value by its dotted path, such as rescue.maid.knockdown_enabled. */
    public Map<String, ConfigValue<?>> getValues() { return Collections.unmodifiableMap(values); }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * The comment is dropped here; Forge keeps it and writes it into the config file.
         */
        public Builder comment(String... comment) { return this; }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private String key(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            String key = String.join(".", full);
            if (values.containsKey(key)) throw new IllegalArgumentException("Config value " + key + " defined twice");
            return key;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            String key = key(name);
            BooleanValue v = new BooleanValue(key, defaultValue);
            values.put(key, v);
            return v;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            String key = key(name);
            IntValue v = new IntValue(key, defaultValue, i -> i >= min && i <= max);
            values.put(key, v);
            return v;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            String key = key(name);
            DoubleValue v = new DoubleValue(key, defaultValue, d -> d >= min && d <= max);
            values.put(key, v);
            return v;
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Config paths left open: " + path);
            return new ForgeConfigSpec(new LinkedHashMap<>(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<T> inRange;
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<T> inRange) {
            if (!inRange.test(defaultValue)) throw new IllegalArgumentException(path + ": default out of range");
            this.path = path;
            this.defaultValue = defaultValue;
            this.inRange = inRange;
            this.value = defaultValue;
        }

        @Override public T get() { return value; }

        public T getDefault() { return defaultValue; }

        /**
         * Forge's set does no range check and needs a loaded config; this stub needs none and
         * throws on an out-of-range value.
         */
        public void set(T newValue) {
            if (!inRange.test(newValue)) throw new IllegalArgumentException(path + ": " + newValue + " is out of range");
            value = newValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue, b -> b != null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, Predicate<Integer> inRange) { super(path, defaultValue, inRange); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, Predicate<Double> inRange) { super(path, defaultValue, inRange); }
    }
}
