/*
 * Pairs a liked record with its title, which may be missing.
 */
package app.account

import tv.dorvonor.core.net.Liked
import tv.dorvonor.core.net.Title

data class LikedTitle(val liked: Liked, val title: Title?) {
    override fun toString(): String = "Like(liked=$liked, title=$title)"
}
