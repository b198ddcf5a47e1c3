package app.player;

import app.runtime.ValueProvider;

import u0.i2_2;

public abstract class ConfigHolder {
    public static final i2_2 config;

    static {
        // Built in the static initializer, so config exists before any read of it.
        ValueProvider valueProvider = new ValueProvider(17);
        config = new i2_2(valueProvider);
    }
}
