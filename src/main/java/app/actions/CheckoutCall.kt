package app.actions

import app.session.SessionHolder
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.Rail

/** The checkout request of [planId] on [rail] (CoroutineTask 8 runs it on the billing dispatcher). */
class CheckoutCall(
    private val billing: SessionHolder,
    private val planId: String,
    private val rail: Rail,
    private val token: String?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = billing.billing.checkout(planId, rail, token)
}
