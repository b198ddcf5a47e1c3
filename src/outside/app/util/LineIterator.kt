/*
 * Iterates the lines of the BufferedReader held in an IterableAdapter, reading one line ahead and
 * stopping for good at the first null.
 */
package app.util

import java.io.BufferedReader
import java.util.NoSuchElementException

class LineIterator(
    private val source: IterableAdapter,
) : Iterator<String> {

    private var pendingLine: String? = null
    private var exhausted = false

    override fun hasNext(): Boolean {
        if (pendingLine == null && !exhausted) {
            pendingLine = (source.source as BufferedReader).readLine()
            if (pendingLine == null) {
                exhausted = true
            }
        }
        return pendingLine != null
    }

    /**
     * hasNext fills pendingLine, and clearing it makes the next hasNext read a new line.
     */
    override fun next(): String {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val line = pendingLine
        pendingLine = null
        return line!!
    }
}
