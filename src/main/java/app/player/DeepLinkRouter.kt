/*
 * Turns incoming intents into navigation state held in two Compose states that the UI observes.
 * Search and media-search intents become a Search route. View intents go first to RoomLink.parse,
 * whose Join and Invite results become room and join routes. Other links must pass the scheme and
 * host checks and carry a fragment; that fragment yields either a password-reset token, written to
 * message, or an in-app path plus query parameters mapped to a Route, with InvalidLink as the
 * fallback.
 */
package app.player

import android.app.SearchManager
import android.content.Intent
import android.provider.MediaStore
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.model.AliasDestination
import app.model.Kind as Browse
import app.model.Discover
import app.model.Downloads
import app.model.Home
import app.model.InvalidLink
import app.model.Join
import app.model.Library
import app.model.LinkPatterns
import app.model.ManageProfiles
import app.model.Person as Person2
import app.model.Plans
import app.model.Room as Room2
import app.model.Route
import app.model.Row as Row2
import app.model.Search
import app.model.Settings
import app.model.Title as Title2
import app.model.UpdateCard
import tv.dorvonor.core.room.RoomLink
import java.net.URL
import java.net.URLDecoder

/**
 * Each state keeps only the latest value. message and route are written separately, so a reset
 * link leaves any earlier route in place.
 */
class DeepLinkRouter {
    /**
     * Stays null until a link or search yields a route; later intents overwrite it rather than
     * queue behind it.
     */
    val route: MutableState<Route?> = mutableStateOf(null)

    // Holds the token of a password-reset link; set instead of a route.
    val message: MutableState<String?> = mutableStateOf(null)

    /**
     * Safe to call with a null intent, which changes nothing.
     */
    fun handleIntent(intent: Intent?) {
        // The query is trimmed and cut to 200 characters, and a blank query becomes null, so no
        // Search route is produced.
        if (intent != null && (intent.action == Intent.ACTION_SEARCH || intent.action == MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            val query = intent.getStringExtra(SearchManager.QUERY)
                ?.trim()
                ?.replace(Regex(""), " ")
                ?.take(200)
                ?.ifEmpty { null }
            if (query != null) route.value = Search(query)
            // Returns even when the query was dropped, so a search intent never reaches link
            // parsing.
            return
        }

        if (intent == null || intent.action != Intent.ACTION_VIEW) return
        val uri = intent.data ?: return
        val appHost = runCatching { URL("").host }.getOrNull()
        val allowedHosts = emptySet<String>()

        // RoomLink.parse gets the still-encoded path and fragment; a non-null result takes
        // priority over the in-app routes below.
        val link = RoomLink.parse(
            uri.scheme,
            uri.host,
            uri.encodedPath,
            uri.encodedFragment,
            allowedHosts,
        )

        when (link) {
            is RoomLink.Join -> route.value = Room2(link.roomId)
            is RoomLink.Invite -> route.value = Join(link.token)
            // A link that is not a room link falls through to the generic parser.
            null -> {
                val scheme = uri.scheme
                val host = uri.host
                val path = uri.encodedPath
                val fragment = uri.encodedFragment
                // First: destination route, second: password-reset token.
                var result: Pair<Route?, String?>? = null
                // http is accepted only for hosts in allowedHosts, and the second clause checks
                // the host again for either scheme.
                if ((scheme == "https" || scheme == "http" && allowedHosts.contains(host)) &&
                    (host == "" || allowedHosts.contains(host))
                ) {
                    // Only links whose path is empty or only slashes qualify; for example, a path
                    // of "/" trims to nothing.
                    if ((path ?: "").trim('/').isEmpty() && fragment != null) {
                        // The whole fragment must match: an optional '#', then "reset-password/",
                        // then exactly 43 URL-safe characters, captured as group 1.
                        val resetMatch = resetPasswordPattern.matchEntire(fragment)
                        if (resetMatch != null) {
                            result = Pair(null, resetMatch.groupValues[1])
                        } else {
                            // Strips a leading '#' and '/'. For example, "/person/42?name=Ann"
                            // becomes "person/42?name=Ann", with path part "person/42".
                            val cleaned = fragment.removePrefix("#").removePrefix("/")
                            val pathPart = cleaned.substringBefore('?')
                            // A key is the text before '=', and empty keys are dropped. Values are
                            // URL-decoded as UTF-8, and a pair that fails to decode is dropped.
                            // For duplicate keys, toMap keeps the last value.
                            val params = cleaned.substringAfter('?', "").split(*charArrayOf()).mapNotNull { pair ->
                                val key = pair.substringBefore('=')
                                if (key.isEmpty()) {
                                    null
                                } else {
                                    runCatching {
                                        Pair(key, URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8"))
                                    }.getOrNull()
                                }
                            }.toMap()

                            val destination: Route? = run {
                                // Reject the link when any query pair could not be decoded.
                                if (cleaned.contains('?')) {
                                    // Duplicate keys also make the counts differ. So does a piece
                                    // without '=', which still enters params with an empty value:
                                    // with the pieces "name=Ann" and "flag", pairCount is 1 but
                                    // params holds 2, so the link is rejected.
                                    val pairCount = cleaned.substringAfter('?', "").split(*charArrayOf())
                                        .count { it.contains('=') }
                                    if (pairCount != params.size) return@run null
                                }
                                // Empty pieces are dropped. The first piece selects the screen,
                                // and a missing first piece counts as empty.
                                val segments = pathPart.split(*charArrayOf()).filter { it.isNotEmpty() }
                                val first = segments.firstOrNull() ?: ""
                                // Defaults to "series"; only "movies" switches it to "movie".
                                var kind = "series"
                                when (first) {
                                    "movies", "shows" -> {
                                        if (segments[0] == "movies") kind = "movie"
                                        val row = params["row"]
                                        // The row must match LinkPatterns.rowId, and for movies it
                                        // must also start with "movie."; otherwise the browse
                                        // screen opens with no row.
                                        val rowId = if (row == null || !LinkPatterns.rowId.matches(row) ||
                                            !row.startsWith(if (kind == "movie") "movie." else "")
                                        ) null else row
                                        Browse(kind, rowId)
                                    }
                                    "profiles" -> if (segments.getOrNull(1) == "manage") ManageProfiles else null
                                    "person" -> {
                                        // The id must parse as a Long above zero; "0" or "abc"
                                        // give null, which ends in InvalidLink.
                                        val id = segments.getOrNull(1)?.toLongOrNull()?.takeIf { it > 0L }
                                        if (id != null) {
                                            // A missing name becomes empty, and the name is capped
                                            // at 100 characters after trimming.
                                            Person2(id, (params["name"] ?: "").trim().take(100))
                                        } else {
                                            null
                                        }
                                    }
                                    "redeem" -> {
                                        // The code is trimmed and uppercased, then filtered by a
                                        // regex replace and capped at 24 characters.
                                        val code = (params["code"] ?: "").trim().uppercase()
                                        Plans(gift = Regex("").replace(code, "").take(24))
                                    }
                                    "search" -> Search((params[""] ?: "").take(200))
                                    "update-card" -> UpdateCard
                                    "" -> Home
                                    "" -> AliasDestination
                                    "row" -> segments.getOrNull(1)
                                        ?.takeIf { LinkPatterns.rowId.matches(it) }
                                        ?.let { Row2(it) }
                                    "join" -> segments.getOrNull(1)
                                        ?.takeIf { LinkPatterns.inviteToken.matches(it) }
                                        ?.let { Join(it) }
                                    "room" -> segments.getOrNull(1)
                                        ?.lowercase()
                                        ?.takeIf { LinkPatterns.roomId.matches(it) }
                                        ?.let { Room2(it) }
                                    "plans" -> Plans(paid = params["paid"] == "1")
                                    "title" -> {
                                        // The type must be exactly "movie" or "series", and the
                                        // third segment must match LinkPatterns.titleId. So
                                        // "title/movie/x" can open a title, while
                                        // "title/episode/x" ends in InvalidLink.
                                        val type = segments.getOrNull(1)?.takeIf { it == "movie" || it == "series" }
                                        val id = type?.let { segments.getOrNull(2) }
                                            ?.takeIf { LinkPatterns.titleId.matches(it) }
                                        if (type != null && id != null) Title2(type, id) else null
                                    }
                                    "library" -> Library
                                    "discover" -> Discover
                                    "downloads" -> Downloads
                                    "settings" -> Settings
                                    "me" -> app.model.Me
                                    else -> null
                                }
                            }
                            // An unknown screen or a failed check still sets InvalidLink, so the
                            // UI is told the link was bad.
                            result = Pair(destination ?: InvalidLink, null)
                        }
                    }
                }
                if (result != null) {
                    val (destination, token) = result
                    // A token takes precedence, and the route is left untouched in that case.
                    if (token != null) {
                        message.value = token
                    } else {
                        route.value = destination
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Exposes the pattern to Java as a static field.
         */
        @JvmField
        val resetPasswordPattern = Regex("^#?reset-password/([A-Za-z0-9_-]{43})$")
    }
}
