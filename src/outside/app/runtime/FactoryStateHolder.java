/*
 * Creates one static FontVariation at class load, backed by ValueProvider(2), whose invoke()
 * returns null.
 */
package app.runtime;

import composition.FontVariation;

public abstract class FactoryStateHolder {
    public static final FontVariation sharedState = new FontVariation(new ValueProvider(2));
}
