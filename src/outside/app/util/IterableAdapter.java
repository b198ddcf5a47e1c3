/*
 * Adapts three kinds of source to one iterable type. On each iterator() call, kind decides whether
 * to build a LineIterator over this adapter, return the stored Iterator, or wrap a CharSequence in
 * w9.b_2.
 */
package app.util;

import java.util.Iterator;

import sequences.f_2;

public final class IterableAdapter implements f_2 {
    public final int kind; // 0 = LineIterator, 1 = passthrough Iterator, else CharSequence
    public final Object source;

    public IterableAdapter(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new LineIterator(this);
            case 1:
                // Returns the same Iterator every time, so a second iteration resumes where the
                // first one stopped.
                return (Iterator) this.source;
            default:
                return new w9.b_2((CharSequence) this.source);
        }
    }
}
