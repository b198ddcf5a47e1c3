/*
 * Defines one static composition local, config, whose default value comes from a ValueProvider
 * constructed with 17.
 */
package app.player;

import app.runtime.ValueProvider;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

public abstract class ConfigHolder {
    public static final StaticProvidableCompositionLocal config;

    static {
        ValueProvider valueProvider = new ValueProvider(17);
        config = new StaticProvidableCompositionLocal(valueProvider);
    }
}
