/*
 * Immutable PathSpec pairing a label with a boolean, which the one-argument constructor sets to
 * false.
 */
package app.icons;

public final class LabeledFlag implements PathSpec{

    public final String label;
    public final boolean amount;

    public LabeledFlag(String str) {
        this.label = str;
        this.amount = false;
    }

    public LabeledFlag(String label, boolean amount) {
        this.label = label;
        this.amount = amount;
    }
}
