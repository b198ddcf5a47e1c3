package app.icons

import tv.dorvonor.core.net.Profile

/** The avatar a profile shows. */
object PickAvatar {
    /** The stored avatar counts only once the look has been updated. */
    fun currentAvatarId(profile: Profile): String? = if (profile.lookUpdatedAt > 0L) profile.avatarId else null
}
