package tv.dorvonor.core.play

/** A play failure with a machine-readable [code] and an HTTP [status] (0 when none). */
class PlayError(val code: String, val status: Int = 0) : Exception(code)
