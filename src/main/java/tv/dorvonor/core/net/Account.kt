package tv.dorvonor.core.net

/** An account as the API returns it.
 *
 * @property id Account identifier.
 * @property email Sign-in email address.
 * @property username Account username.
 * @property createdAt Creation time.
 * @property premiumUntil Premium expiry, or null when absent.
 */
data class Account(
    val id: String,
    val email: String,
    val username: String,
    val createdAt: Long,
    val premiumUntil: Long?,
)
