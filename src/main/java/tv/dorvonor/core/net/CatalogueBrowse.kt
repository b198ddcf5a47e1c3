package tv.dorvonor.core.net

import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

/**
 * Profile media changes, row pages and whole screens.
 */
class CatalogueBrowse internal constructor(private val http: DorvonorHttp) {

    // MARK: Media

    /** The profile's media changes, walked by cursor for at most 10 pages. */
    fun changes(profileId: String): List<Any?> {
        // The id goes into the path, so only 1–128 letters, digits and hyphens get through.
        require(Pattern.compile("^[A-Za-z0-9-]{1,128}$").matcher(profileId).matches()) {
            throw ApiError(0, "invalid-input")
        }
        val out = mutableListOf<Any?>()
        var cursor = 0L
        // At most 10 pages of 200 requested each, so normally no more than 2,000 changes.
        repeat(10) {
            val json = http.request(
                "GET", "/api/accounts/profiles/$profileId/media" + DorvonorHttp.query("after" to cursor, "limit" to 200)
            ) as? JSONObject ?: return out
            val changes = json.optField("changes") as? JSONArray ?: return out
            for (i in 0 until changes.length()) out.add(changes.opt(i))
            val next = (json.optField("nextCursor") as? Number)?.toLong()
            // Stop unless hasMore is exactly true and the cursor moves forward; a repeated cursor
            // would fetch the same page again.
            if (json.optField("hasMore") != true || next == null || next <= cursor) return out
            cursor = next
        }
        return out
    }

    /** The profile's media list, built from its change feed. */
    fun media(profileId: String): MediaFeed = mediaFeed(changes(profileId))

    // MARK: Rows

    /** One page of a single row, optionally limited to a [year]. */
    fun row(
        id: String, region: String?, profileId: String?, lang: String,
        page: Int, year: Int? = null,
    ): RowPage =
        parseRowPage(
            http.request(
                "GET", "/api/catalogue/row" + DorvonorHttp.query(
                    "id" to id,
                    "region" to region?.takeIf { it.isNotEmpty() },
                    "lang" to lang,
                    "page" to page,
                    // The profile is only sent when no region is given.
                    "profile" to profileId?.takeIf { region.isNullOrEmpty() },
                    "year" to year,
                )
            )
        )

    // MARK: Screens

    /** A whole Movies or Series screen in one call. */
    fun screen(screen: String, profileId: String?, lang: String): Home {
        // Any other screen name throws ApiError before a request.
        require(screen == "movies" || screen == "series") { throw ApiError(0, "invalid-input") }
        return parseHome(
            http.request(
                "GET", "/api/catalogue/screen" + DorvonorHttp.query(
                    "screen" to screen, "lang" to lang, "profile" to profileId,
                )
            )
        )
    }
}
