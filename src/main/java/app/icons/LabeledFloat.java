/*
 * Immutable PathSpec pairing a label with a float amount, which the one-argument constructor sets
 * to 1.8.
 */
package app.icons;

public final class LabeledFloat implements PathSpec {
    public final String label;
    public final float amount;

    public LabeledFloat(String str) {
        this.label = str;
        this.amount = 1.8f;
    }

    public LabeledFloat(String label, float amount) {
        this.label = label;
        this.amount = amount;
    }
}
