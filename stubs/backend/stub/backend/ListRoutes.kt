// Stand-in for the service's backend (not the real server): a profile's media lists as
// tv.dorvonor.core.net (ProfileListsApi, CatalogueBrowse) calls them under
// /api/accounts/profiles/{id}/media: the change feed by cursor (library and progress records), one
// title's records, likes, and the mutations with operation ids and expected revisions.
package stub.backend

import org.json.JSONArray
import org.json.JSONObject

object ListRoutes {
    private val MEDIA = Regex("^(movie|series):tt\\d{5,10}(?::\\d{1,4}:\\d{1,5})?$")

    fun install(server: StubServer, st: BackendState) {
        server.route("GET", "/api/accounts/profiles/([A-Za-z0-9-]+)/media") { req, p -> AccountRoutes.sync(st) { read(st, req, p[0]) } }
        server.route("POST", "/api/accounts/profiles/([A-Za-z0-9-]+)/media") { req, p -> AccountRoutes.sync(st) { write(st, req, p[0]) } }
    }

    /** The admitted account's profile, unlocked in this session when it has a PIN. */
    private fun profile(st: BackendState, req: Request, id: String): Pair<Profile?, Response?> {
        val (s, a) = st.admitted(req) ?: return null to SIGNED_IN_REQUIRED
        val p = st.profiles[id]?.takeIf { it.accountId == a.id } ?: return null to error(404, "not-found")
        if (p.pin != null && p.id !in s.unlocked) return null to error(403, "profile-locked")
        return p to null
    }

    private fun read(st: BackendState, req: Request, id: String): Response {
        val (p, fail) = profile(st, req, id)
        if (p == null) return fail!!
        req.query["mediaId"]?.let { mediaId ->
            val records = p.media.values.filter { it.getString("mediaId") == mediaId && it.getString("kind") != "like" }
            return ok(JSONObject().put("changes", JSONArray(records)))
        }
        if (req.query["kind"] == "likes") {
            return ok(JSONObject().put("likes", JSONArray(p.media.values.filter { it.getString("kind") == "like" })))
        }
        val after = req.query["after"]?.toLongOrNull() ?: 0L
        val limit = req.query["limit"]?.toIntOrNull()?.coerceIn(1, 500) ?: 200
        val newer = p.media.values.filter { it.getString("kind") != "like" && it.getLong("revision") > after }
            .sortedBy { it.getLong("revision") }
        val page = newer.take(limit)
        return ok(
            JSONObject().put("changes", JSONArray(page))
                .put("nextCursor", page.lastOrNull()?.getLong("revision") ?: after)
                .put("hasMore", newer.size > page.size),
        )
    }

    private fun write(st: BackendState, req: Request, id: String): Response {
        val (p, fail) = profile(st, req, id)
        if (p == null) return fail!!
        val body = req.json()
        val opId = body.optString("opId")
        val mutation = body.optJSONObject("mutation") ?: return error(400, "invalid-input")
        if (opId.isEmpty()) return error(400, "invalid-input")
        // A repeated operation answers as the first time, without writing again.
        p.ops[opId]?.let { return ok(JSONObject().put("record", it)) }
        val mediaId = mutation.optString("mediaId")
        if (!MEDIA.matches(mediaId)) return error(400, "invalid-input")
        val value = mutation.optJSONObject("value")
        val record = when (mutation.optString("type")) {
            "putLike" -> st.putMedia(p, "like", mediaId, value)
            "putProgress" -> st.putMedia(p, "progress", mediaId, value)
            "deleteProgress" -> st.putMedia(p, "progress", mediaId, p.media["progress|$mediaId"]?.optJSONObject("value"), deleted = true)
            "deleteLike" -> st.putMedia(p, "like", mediaId, p.media["like|$mediaId"]?.optJSONObject("value"), deleted = true)
            "putLibrary", "deleteLibrary" -> {
                val current = p.media["library|$mediaId"]?.getLong("revision") ?: 0L
                if (mutation.has("expectedRevision") && mutation.optLong("expectedRevision") != current) {
                    return error(409, "revision-conflict", JSONObject().put("revision", current))
                }
                if (mutation.optString("type") == "putLibrary") st.putMedia(p, "library", mediaId, value)
                else st.putMedia(p, "library", mediaId, p.media["library|$mediaId"]?.optJSONObject("value"), deleted = true)
            }
            else -> return error(400, "invalid-input")
        }
        val answer = JSONObject().put("revision", record.getLong("revision"))
        if (record.has("deletedAt")) answer.put("deletedAt", record.get("deletedAt"))
        p.ops[opId] = answer
        return ok(JSONObject().put("record", answer))
    }
}
