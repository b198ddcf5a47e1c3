/*
 * Runs one billing request picked by mode and returns its result; mode 0 also stores subscription
 * coverage in the session.
 */
package app.actions

import app.session.SessionHolder
import tv.dorvonor.core.net.BillingApi

class BillingTask(val host: SessionHolder, val mode: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                val session = host.session
                val subscription = host.billing.subscription()
                // Coverage depends on both the fetched subscription and the session's paid state.
                session.sub.value = subscription.covered(session.paid())
                return subscription
            }
            1 -> return host.billing.portal()
            2 -> return host.billing.plans()
            else -> return BillingApi(host.dorvonor.http)
        }
    }
}
