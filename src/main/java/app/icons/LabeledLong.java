/*
 * Immutable PathSpec pairing a label with a long amount, both fixed at construction.
 */
package app.icons;

public final class LabeledLong implements PathSpec {

    public final String label;
    public final long amount;

    public LabeledLong(String label, long amount) {
        this.label = label;
        this.amount = amount;
    }
}
