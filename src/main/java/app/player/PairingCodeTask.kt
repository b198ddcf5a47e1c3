package app.player

import app.actions.PairingTask
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.Session

/** Sends [code] through the account request that [variant] selects, in the account's context. */
internal class PairingCodeTask(private val owner: AccountViewModel, private val code: String, private val variant: Int) {
    suspend fun run(): Session {
        val kind = when (variant) {
            0 -> 5
            1 -> 4
            else -> 3
        }
        // Variant 0 sends kind 5 and variant 1 sends kind 4. Any other value sends kind 3.
        val account = owner.account
        return withContext(account.context, PairingTask(account, code, kind))
    }
}
