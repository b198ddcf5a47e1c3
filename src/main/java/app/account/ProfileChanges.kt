package app.account

/** Which parts of a profile a draft changes. */
data class ProfileChanges(val name: Boolean, val look: Boolean, val region: Boolean)
