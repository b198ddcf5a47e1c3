package app.browse

import app.player.AccountViewModel
import tv.dorvonor.core.net.Session

/** A group of one-argument callbacks picked by [kind]; only the kinds the build calls are here. */
class MultiLambda(private val kind: Int, private val first: Any?, private val second: Any?) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (kind) {
            // A session flow's result: the model ([second]) routes the session, then [first] runs.
            16 -> {
                (second as AccountViewModel).route(value as Session)
                (first as () -> Any?)()
            }
            else -> throw IllegalArgumentException("MultiLambda kind $kind")
        }
    }
}
