package app.actions

import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.Session

/** Sends a code: kind 5 confirms the new device, 4 names it, any other confirms the e-mail. */
class PairingTask(val host: ActionHost, val code: String, val kind: Int) : suspend (CoroutineScope) -> Session {
    override suspend fun invoke(scope: CoroutineScope): Session {
        return when (kind) {
            5 -> host.dorvonor.account.confirmDevice(code)
            4 -> host.dorvonor.account.finishDevice(code)
            else -> host.api.confirmEmail(code)
        }
    }
}
