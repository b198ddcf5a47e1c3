/*
 * Click action that reports a position moved by 100 to a callback.
 */
package app.screens;

import o9.a_2;
import o9.c_2;
import z8.p_2;

public final class SeekOffsetAction implements a_2 {
    // 0 steps back by 100, anything else steps forward by 100.
    public final int variant;
    public final c_2 callback;
    public final long position;

    public SeekOffsetAction(c_2 callback, long position, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public final Object invoke() {
        c_2 callback1 = this.callback;
        long position = this.position;
        switch (this.variant) {
            case 0:
                // With position 500, variant 0 sends 400 and any other variant sends 600; the long
                // arithmetic has no lower bound, so the result can go below zero.
                callback1.invoke(Long.valueOf(position - 100));
                break;
            default:
                callback1.invoke(Long.valueOf(position + 100));
                break;
        }
        return p_2.a;
    }
}
