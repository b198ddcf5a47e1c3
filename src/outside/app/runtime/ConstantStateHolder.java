/*
 * Creates one static FontVariation around ValueTransform(18) when the class first loads.
 */
package app.runtime;

import composition.FontVariation;

import transforms.ValueTransform;

public abstract class ConstantStateHolder {
    public static final FontVariation sharedState = new FontVariation(new ValueTransform(18));
}
