/*
 * Builds the built-in avatar list by turning each slug into an Avatar whose display name
 * capitalizes the slug's first letter.
 */
package app.account

import avatars.avatarSlugs
import tv.dorvonor.core.net.Avatar

object AvatarDefaults {
    val defaultAvatars = avatarSlugs.map { slug ->
        Avatar(
            slug,
            slug.replaceFirstChar { it.uppercase() },
            "dorvonor",
            false,
            null
        )
    }
    val categories = listOf("anime", "animation", "tv", "movie", "gaming")
}
