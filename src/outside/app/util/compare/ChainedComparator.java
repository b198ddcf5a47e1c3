package app.util.compare;

import java.util.Comparator;

/**
 * Orders by comp1 and consults comp2 only when comp1 returns 0. comp1 is always called, so it must
 * be non-null.
 */
public final class ChainedComparator implements Comparator {
    public final Comparator comp1;
    public final Comparator comp2;

    public ChainedComparator(Comparator comp1, Comparator comp2) {
        this.comp1 = comp1;
        this.comp2 = comp2;
    }

    @Override
    public final int compare(Object a, Object b) {
        // first compare using comp1
        int result = this.comp1.compare(a, b);
        // if they are not equal, return the result immediately
        if (result != 0) {
            return result;
        }
        // otherwise use comp2 to break the tie
        return this.comp2.compare(a, b);
    }
}
