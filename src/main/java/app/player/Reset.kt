package app.player

/** Pending reset identified by its [token]. */
data class Reset(val token: String) : ProfileState
