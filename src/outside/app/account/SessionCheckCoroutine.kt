package app.account

import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.Session

/**
 * Loads the current session; when the account is admitted it fills in the e-mail and,
 * if none is set yet, the username.
 */
class SessionCheckCoroutine(
    private val owner: DeviceSettingsHolder,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val username = owner.username
        // A failed session call is ignored, leaving e-mail and username unchanged.
        runCatching { owner.accounts.session() }
            .onSuccess { result ->
                val session = result as Session
                if (session is Session.Admitted) {
                    owner.email.value = session.account.email
                    // A username already set is kept, and only a null one takes the account's.
                    username.value = username.value ?: session.account.username
                }
            }
    }
}
