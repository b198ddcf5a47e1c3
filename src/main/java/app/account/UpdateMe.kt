package app.account

/** A change to the signed-in account: each field set is changed, a null one is left as it is. */
data class UpdateMe(val handle: SetString? = null)

/** A new string value for one field of [UpdateMe]. */
data class SetString(val value: String)
