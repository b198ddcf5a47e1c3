package app.tasks2

import app.player.AccountViewModel
import tv.dorvonor.core.net.Session

/** Bound method references, picked by [kind]; only the kinds the build calls are here. */
class MethodReference(
    @Suppress("UNUSED_PARAMETER") arity: Int,
    private val receiver: Any?,
    @Suppress("UNUSED_PARAMETER") owner: Class<*>,
    @Suppress("UNUSED_PARAMETER") name: String,
    @Suppress("UNUSED_PARAMETER") signature: String,
    @Suppress("UNUSED_PARAMETER") flags: Int,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            // AccountViewModel::route
            3 -> (receiver as AccountViewModel).route(value as Session)
            else -> throw IllegalArgumentException("MethodReference kind $kind")
        }
    }
}
