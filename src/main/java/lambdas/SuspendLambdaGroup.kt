package lambdas

import kotlinx.coroutines.delay

/**
 * A group of suspend blocks sharing one class; [kind] selects the block that runs.
 * Depending on the block, [first] and [second] hold the captured values, and the
 * invocation argument is either used or ignored.
 * The blocks over library internals and view models no file defines stay out
 * (src/outside/lambdas/SuspendLambdaGroup.kt, see the README); here they give null.
 */
class SuspendLambdaGroup(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
) : suspend (Any?) -> Any? {

    /**
     * Leaves first as null.
     */
    constructor(second: Any?, kind: Int) : this(null, second, kind)

    override suspend fun invoke(argument: Any?): Any? {
        return when (kind) {
            16 -> {
                val message = (first as app.account.SocialViewModel).confirmKey
                delay(4000L)
                // The message is cleared only if it is still the one posted 4 seconds ago, so a
                // newer message set in the meantime stays visible.
                if (message.value == second) {
                    message.value = null
                }
                Unit
            }
            else -> null
        }
    }
}
