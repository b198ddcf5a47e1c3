/*
 * Adds companion helpers that build a sequence from an iterator and collect a sequence into a
 * list. The list form is chosen by how many elements the sequence yields.
 */
package sequences

import app.media.ui.MediaUiUtils
import app.util.IterableAdapter

abstract class Sequences : SequenceBase() {
    companion object {
        // Wraps an iterator into a Sequence
        fun asSequence(iterator: Iterator<Any?>): Sequence<Any?> {
            return IteratorSequence(IterableAdapter(1, iterator))
        }

        // Converts a Sequence to a List of its elements
        fun toList(f: Sequence<Any?>): List<Any?> {
            val iterator = f.iterator()
            // Zero elements give emptyList() and exactly one gives a singleton list. Two or more
            // are copied into a new ArrayList in iteration order.
            if (iterator.hasNext()) {
                val singleValue: Any? = iterator.next()
                
                if (iterator.hasNext()) {
                    val list: ArrayList<Any?> = ArrayList()
                    list.add(singleValue)
                    while (iterator.hasNext()) {
                        list.add(iterator.next())
                    }
                    return list
                } else {
                    return MediaUiUtils.singletonListOf(singleValue)
                }
            } else {
                return emptyList()
            }
        }
    }
}
