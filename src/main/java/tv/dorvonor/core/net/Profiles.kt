package tv.dorvonor.core.net

/** A list of profiles with an optional [limit]. */
data class Profiles(val profiles: List<Profile>, val limit: Int?)
