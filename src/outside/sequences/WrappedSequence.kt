/*
 * Stores a source and a transform and hands them to an iterator chosen by kind. Kind 0 gives
 * SourceIterator and kind 1 gives MappedIterator. Any other value, including the 2 set by the
 * CharSequence constructor, gives InputIterator. Each iterator receives this sequence itself.
 */
package sequences

import app.collections.SourceIterator
import lists.InputIterator

class WrappedSequence : Sequence<Any?> {
    val source: Any?
    val transform: Function<*>
    val kind: Int

    constructor(source: Any?, transform: Function1<Any?, Any?>, kind: Int) {
        this.kind = kind
        this.source = source
        this.transform = transform
    }

    constructor(input: CharSequence, transform: Function2<Any?, Any?, Any?>) {
        this.kind = 2
        this.source = input
        this.transform = transform
    }

    override fun iterator(): Iterator<Any?> {
        return when (kind) {
            0 -> SourceIterator(this)
            1 -> MappedIterator(this)
            else -> InputIterator(this)
        }
    }
}
