/*
 * Refers to content by kind, IMDb id and title, with optional season and episode, and builds a
 * JSON object holding all five fields.
 */
package tv.dorvonor.core.play

import org.json.JSONObject

data class ContentRef(
    val kind: String,
    val imdbId: String,
    val title: String,
    val season: Int? = null,
    val episode: Int? = null,
) {
    fun json(): JSONObject = JSONObject()
        .set("kind", kind)
        .set("imdbId", imdbId)
        .set("season", season)
        .set("episode", episode)
        .set("title", title)
}
