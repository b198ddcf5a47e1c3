/*
 * Base class owning a CloseableRegistry: a() closes every registered closeable once, then calls
 * the b() hook that subclasses may override.
 */
package androidx.lifecycle;

import java.util.Iterator;

import closeables.CloseableRegistry;

public abstract class s0_2 {
    public final CloseableRegistry a = new CloseableRegistry();

    public final void a() {
        CloseableRegistry closeableRegistry = this.a;
        // The flag is set before closing, so a repeated a() call skips all closing but still
        // reaches b().
        if (closeableRegistry != null && !closeableRegistry.isCleared) {
            closeableRegistry.isCleared = true;
            synchronized (closeableRegistry.lock) {
                // Keyed closeables are closed first, then the unkeyed list, all while holding the
                // registry lock.
                Iterator it = closeableRegistry.keyedCloseables.values().iterator();
                while (it.hasNext()) {
                    CloseableRegistry.close((AutoCloseable) it.next());
                }
                Iterator it2 = closeableRegistry.closeables.iterator();
                while (it2.hasNext()) {
                    CloseableRegistry.close((AutoCloseable) it2.next());
                }
                closeableRegistry.closeables.clear();
            }
        }
        b();
    }

    public void b() {
    }
}
