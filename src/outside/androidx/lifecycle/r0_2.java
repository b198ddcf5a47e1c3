/*
 * Pairs a w_2 built from the provider with a Handler and posts each event as a q0_2 at the front
 * of that handler's queue.
 */
package androidx.lifecycle;

import android.os.Handler;

public final class r0_2 {
    public final w_2 a;
    public final Handler b;
    public q0_2 c;

    public r0_2(x_2 provider) {
        w_2 registry = new w_2(provider, true);
        this.a = registry;
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one.
        this.b = new Handler();
    }

    // Runs the still pending dispatch before queueing the next one.
    public final void a(n_2 event) {
        q0_2 pending = this.c;
        if (pending != null) {
            pending.run();
        }
        q0_2 next = new q0_2(this.a, event);
        this.c = next;
        this.b.postAtFrontOfQueue(next);
    }
}
