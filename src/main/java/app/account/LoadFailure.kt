package app.account

import tv.dorvonor.core.net.Msg

/** A failed request as the settings screens show it: the text, the error behind it and when it happened. */
data class LoadFailure(val words: Words, val cause: Throwable, val timestamp: Long)

/** [toErrorState] of this error, in the form the notification switch calls it. */
@JvmName("toErrorStateOf")
fun Throwable.toErrorState(): Words = toErrorState(this)

/** The user-facing text of an error, as [ErrorMessages.toErrorMessage] gives it. */
fun toErrorState(e: Throwable): Words = when ((e as? tv.dorvonor.core.net.ApiError)?.code) {
    // The handle change's refusals (as SettingsCoroutine names them).
    "handle-reserved" -> Words(tv.dorvonor.tv.R.string.d_set_handle_reserved)
    "handle-bad-format" -> Words(tv.dorvonor.tv.R.string.d_set_handle_format)
    "handle-held" -> Words(tv.dorvonor.tv.R.string.d_set_handle_held)
    "handle-taken" -> Words(tv.dorvonor.tv.R.string.d_set_handle_taken)
    "handle-cooldown" -> Words(tv.dorvonor.tv.R.string.d_set_handle_once)
    else -> ErrorMessages.toErrorMessage(e).let { m: Msg -> Words(m.res, listOfNotNull(m.n), if (m.plural) m.n else null) }
}

/** Wall-clock time for the settings screens. */
object Clock {
    fun nowMillis(): Long = System.currentTimeMillis()
}
