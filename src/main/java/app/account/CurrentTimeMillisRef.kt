/*
 * Singleton clock that returns wall-clock milliseconds wherever a () -> Long is expected.
 */
package app.account

object CurrentTimeMillisRef : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
