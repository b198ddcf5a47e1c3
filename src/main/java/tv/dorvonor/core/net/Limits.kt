package tv.dorvonor.core.net

/** Limits. */
data class Limits(val devices: Int, val profiles: Int, val maxQuality: String)
