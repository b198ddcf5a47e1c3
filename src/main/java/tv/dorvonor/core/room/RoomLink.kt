package tv.dorvonor.core.room

import java.net.URI
import java.net.URLDecoder
import java.util.regex.Pattern

/**
 * Parser for room links.
 *
 * Shapes:
 *   https://<host>/room/<roomId>                 → Join
 *   https://<host>/join#roomInvite=<token>       → Invite
 *
 * `http` is accepted only for hosts passed in `extraHosts`. Anything
 * else — wrong host, wrong scheme, malformed id, garbage token — is null.
 */
sealed class RoomLink {
    /** `<host>/room/<roomId>`. */
    data class Join(
        val roomId: String,
    ) : RoomLink()

    /** `<host>/join#roomInvite=<token>`. */
    data class Invite(
        val token: String,
    ) : RoomLink()

    companion object {
        /** Host allowlist. */
        val HOSTS: Set<String> = setOf("app.roomhost.example")

        // Lowercase alphanumerics and inner hyphens, at most 40 characters.
        private val ROOM_ID = Regex("^[a-z0-9](?:[a-z0-9-]{0,38}[a-z0-9])?$")

        // base64url token charset, 16 to 128 characters.
        private val TOKEN = Regex("^[A-Za-z0-9_-]{16,128}$")

        private val ROOM_PATH = Pattern.compile("^/room/([^/]+)$")

        /**
         * URLDecoder throws on a malformed percent escape such as "%zz", which becomes null here.
         * It also turns '+' into a space.
         */
        private fun decode(s: String): String? =
            runCatching { URLDecoder.decode(s, "UTF-8") }.getOrNull()

        /**
         * Normalise a user-typed handle to a roomId: lowercase, strip
         * everything outside [a-z0-9-], collapse hyphen runs, trim hyphens,
         * cap at 40 characters; null when the result isn't a valid roomId.
         */
        fun normaliseRoomId(raw: String): String? {
            // For example, "  My--Room!! " becomes "my--room" and then "my-room". Trimming happens
            // before the 40-character cap, so a cut ending on a hyphen fails ROOM_ID and gives
            // null.
            val collapsed = raw.trim().lowercase()
                .replace(Regex("[^a-z0-9-]"), "")
                .replace(Regex("-+"), "-")
                .trim('-')
                .take(40)
            return collapsed.takeIf { it.isNotEmpty() && ROOM_ID.matches(it) }
        }

        /** The `#roomInvite=` token from a fragment, or null if absent/garbage. */
        fun inviteToken(fragment: String?): String? {
            fragment ?: return null
            for (pair in fragment.removePrefix("#").split('&')) {
                val eq = pair.indexOf('=')
                if (eq <= 0) continue
                if (pair.substring(0, eq) != "roomInvite") continue
                // Only the first roomInvite pair counts. If its value fails to decode or validate,
                // later pairs are never tried.
                val token = decode(pair.substring(eq + 1)) ?: return null
                return token.takeIf { TOKEN.matches(it) }
            }
            return null
        }

        /**
         * Parse already-split URI components. scheme/host/path/fragment are
         * the raw (still percent-encoded) forms, as the URI accessors return them.
         */
        fun parse(
            scheme: String?,
            host: String?,
            path: String?,
            fragment: String?,
            extraHosts: Set<String> = emptySet(),
        ): RoomLink? {
            // https for every allowed host; http only for hosts in `extraHosts`.
            if (scheme != "https" &&
                !(scheme == "http" && host?.let { it in extraHosts } == true)
            ) return null
            // Host matching is exact and case-sensitive. `extraHosts` widens the allowlist for
            // this call only.
            if (host == null || host !in (HOSTS + extraHosts)) return null
            // Trailing slashes are dropped, so "/join/" and "/room/abc/" still match. "/" becomes
            // "", which matches neither shape.
            val p = path?.trimEnd('/') ?: return null
            return when {
                p == "/join" -> inviteToken(fragment)?.let { Invite(it) }
                else -> {
                    val m = ROOM_PATH.matcher(p)
                    if (!m.find()) return null
                    // The segment is decoded before normalising, so "/room/My%20Room" yields
                    // "myroom".
                    val rid = decode(m.group(1) ?: return null) ?: return null
                    normaliseRoomId(rid)?.let { Join(it) }
                }
            }
        }

        /**
         * Parse a raw URL string using java.net.URI and delegate to
         * parse(scheme, host, path, fragment, extraHosts).
         */
        fun parse(url: String, extraHosts: Set<String> = emptySet()): RoomLink? =
            try {
                val uri = URI(url)
                // The raw accessors keep percent-encoding, so each part is decoded only once,
                // here.
                parse(uri.scheme, uri.host, uri.rawPath, uri.rawFragment, extraHosts)
            } catch (_: Exception) {
                null
            }
    }
}
