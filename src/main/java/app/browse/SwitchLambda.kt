package app.browse

import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Row

// What is in the build of this file: the keys of a catalogue row (kind 0) and of an item (kind 1);
// the state savers, restart scopes and coroutine context folds stay out
// (src/outside/app/browse/SwitchLambda.kt, see the README).
/**
 * Two-argument lambdas for item keys, state savers, restart scopes and
 * coroutine context folds, selected by [kind].
 */
class SwitchLambda(val kind: Int) : (Any?, Any?) -> Any? {

    override fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            0 -> {
                val row = second as Row
                row.id
            }
            1 -> {
                val item = second as Item
                item.id
            }
            else -> null
        }
    }
}
