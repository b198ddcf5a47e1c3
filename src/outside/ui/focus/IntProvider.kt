/*
 * A function object that always returns the value it was built with.
 */
package ui.focus

class IntProvider(val default: Int) : Function0<Int> {
    override fun invoke(): Int {
        return default
    }
}
