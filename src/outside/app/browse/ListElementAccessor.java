/*
 * Callback1 that turns its argument into an index, reads that element of the list and returns
 * null. Every kind branch does the same lookup, so kind changes nothing in the result.
 */
package app.browse;

import java.util.List;

import functions.Callback1;

public final class ListElementAccessor implements Callback1 {
    /**
     * Chooses a switch branch; values outside 0 to 7 fall to the default branch, which behaves the
     * same.
     */
    public final int kind;
    /**
     * Stored as passed, not copied, so later changes to the list are seen by each lookup.
     */
    public final List items;

    public ListElementAccessor(int kind, List items) {
        this.kind = kind;
        this.items = items;
    }

    // Every kind only looks the element up, so an index out of range throws.
    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                // The argument must be a Number, or a ClassCastException is thrown; intValue
                // truncates a fraction, so 2.9 reads index 2.
                int index = ((Number) obj).intValue();
                // The element is fetched and discarded; only the index check has an effect.
                items.get(index);
                return null;
            }
            case 1: {
                int index = ((Number) obj).intValue();
                items.get(index);
                return null;
            }
            case 2: {
                int index = ((Number) obj).intValue();
                items.get(index);
                return null;
            }
            case 3: {
                int index = ((Number) obj).intValue();
                items.get(index);
                return null;
            }
            case 4: {
                int index = ((Number) obj).intValue();
                items.get(index);
                return null;
            }
            case 5: {
                int index = ((Number) obj).intValue();
                items.get(index);
                return null;
            }
            case 6: {
                int index = ((Number) obj).intValue();
                items.get(index);
                return null;
            }
            case 7: {
                int index = ((Number) obj).intValue();
                items.get(index);
                return null;
            }
            default: {
                // Same lookup as every numbered case.
                int index = ((Number) obj).intValue();
                items.get(index);
                return null;
            }
        }
    }
}
