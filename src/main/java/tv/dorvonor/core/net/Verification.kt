package tv.dorvonor.core.net

/** Verification session status. */
data class Verification(
    val pending: Boolean,
    val attemptsLeft: Int,
    val codeExpiresAt: Long,
    val resendInSeconds: Int,
)
