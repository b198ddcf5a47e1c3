package app

import avatars.avatarSlugs

/** Which avatar ids the app can draw, for AccountProfilesApi.avatars. */
object AvatarSource {
    val DEFAULT: Collection<String> = avatarSlugs
}
