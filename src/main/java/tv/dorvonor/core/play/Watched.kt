package tv.dorvonor.core.play

import java.util.concurrent.CopyOnWriteArrayList

/**
 * An observable value. Watchers are called once when added and again on every
 * change to a different value.
 */
class Watched<T>(value: T) {
    @Volatile
    var value: T = value
        set(newValue) {
            // Equality is by ==, so setting an equal value notifies nobody.
            if (newValue == field) return
            field = newValue
            fns.forEach { it(newValue) }
        }

    /**
     * Watchers are called on a snapshot, so one may unsubscribe while being called.
     */
    private val fns = CopyOnWriteArrayList<(T) -> Unit>()

    /** Adds [fn] and returns a function that removes it again. */
    fun watch(fn: (T) -> Unit): () -> Unit {
        fns.add(fn)
        fn(value)
        return { fns.remove(fn) }
    }
}
