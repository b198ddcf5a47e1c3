package app.player

import tv.dorvonor.core.net.Profile

/** Profile management opened over [profiles]. */
data class Manage(val profiles: List<Profile>) : ProfileState
