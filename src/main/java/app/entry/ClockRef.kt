/*
 * Supplies the current wall-clock time in milliseconds as a plain function value.
 */
package app.entry

internal object ClockRef : () -> Long {
    override fun invoke(): Long {
        return System.currentTimeMillis()
    }
}
