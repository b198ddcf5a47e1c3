/*
 * Wraps a profile's media endpoint: reads are GETs with query strings, and writes are POSTs whose
 * body holds an opId and a mutation object. Every call builds its URL through path, which rejects
 * a profileId not matching PROFILE_ID before any request goes out. Raw replies go to parse
 * functions that turn them into records, pages or booleans. The opId supplier defaults to a new
 * random UUID per write, and a constructor argument can replace it.
 */
package tv.dorvonor.core.net

import org.json.JSONObject
import java.util.UUID

class ProfileListsApi(
    private val http: DorvonorHttp,
    private val opId: () -> String = { UUID.randomUUID().toString() },
) {
    /** The library record for a profile + media pair. */
    fun library(profileId: String, ref: MediaRef): LibraryRecord? =
        parseLibraryRecord(http.request("GET", "${path(profileId)}${DorvonorHttp.query("mediaId" to ref.mediaId)}"), ref)

    /** Reads up to 10 change pages, following the cursor only while it moves forward. */
    fun media(profileId: String): ProfileMedia {
        // Changes from all pages are collected here and passed to readChanges once, on every exit
        // from the loop.
        val changes = mutableListOf<Any?>()
        var after = 0L
        // Ten pages with limit 200 ask for at most 2000 changes in total.
        repeat(10) {
            val page = parseChangesPage(
                http.request("GET", "${path(profileId)}${DorvonorHttp.query("after" to after, "limit" to 200)}")
            )
            changes.addAll(page.changes)
            // A null cursor means no further page, so the read ends here.
            val next = page.next ?: return readChanges(changes)
            // A cursor that does not move past after (for example, after 400 and next 400) ends
            // the read instead of fetching the same page again.
            after = if (next > after) next else return readChanges(changes)
        }
        return readChanges(changes)
    }

    /** Puts or deletes a like for the media under a fresh operation id. */
    fun setLiked(profileId: String, ref: MediaRef, liked: Boolean): Boolean =
        parseLikeAnswer(
            http.request(
                "POST",
                path(profileId),
                JSONObject().put("opId", opId()).put(
                    "mutation",
                    JSONObject()
                        .put("type", if (liked) "putLike" else "deleteLike")
                        .put("mediaId", ref.mediaId)
                        .apply { if (liked) put("value", value(ref)) },
                ),
            ),
        )

    /** Puts or deletes a library entry; the write carries the expected revision. */
    fun setSaved(profileId: String, ref: MediaRef, saved: Boolean, expectedRevision: Long): LibraryRecord? =
        parseSavedAnswer(
            http.request(
                "POST",
                path(profileId),
                JSONObject().put("opId", opId()).put(
                    "mutation",
                    JSONObject()
                        .put("type", if (saved) "putLibrary" else "deleteLibrary")
                        .put("mediaId", ref.mediaId)
                        .put("expectedRevision", expectedRevision)
                        .apply { if (saved) put("value", value(ref)) },
                ),
            ),
            expectedRevision,
        )

    /** The profile's liked media. */
    fun likes(profileId: String): List<Liked> = parseLikes(
        http.request("GET", "${path(profileId)}${DorvonorHttp.query("kind" to "likes")}"),
    )

    // Scans the raw likes records: a match needs the same mediaId and no deletedAt, so a deleted
    // like reads as false.
    fun isLiked(profileId: String, ref: MediaRef): Boolean =
        records(http.request("GET", "${path(profileId)}${DorvonorHttp.query("kind" to "likes")}"), "likes")
            .any { record ->
                optStringOrNull(record, "mediaId") == ref.mediaId && optStringOrNull(record, "deletedAt") == null
            }

    private fun path(profileId: String): String {
        // Throws ApiError with status 0 before any request is made.
        if (!PROFILE_ID.matches(profileId)) throw ApiError(0, "invalid-input")
        return "/api/accounts/profiles/$profileId/media"
    }

    // A blank or whitespace-only name falls back to ref.id as the title.
    private fun value(ref: MediaRef) = JSONObject()
        .put("title", ref.name.trim().ifEmpty { ref.id })
        .put("mediaType", ref.type)
}
