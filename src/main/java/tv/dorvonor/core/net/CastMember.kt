package tv.dorvonor.core.net

/** A title's cast: the person plus the role they play. */
data class CastMember(val person: Person, val character: String)
