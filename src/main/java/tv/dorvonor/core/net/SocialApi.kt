/*
 * Sends the social calls through the shared DorvonorHttp client. Each method issues one request,
 * and those with a result pass the response to a parse function for the profile, friends, presence
 * or invites. The friend actions request, cancel, respond and remove discard the response. No
 * state is kept between calls.
 */
package tv.dorvonor.core.net

import org.json.JSONObject

/** Friends + private mode + the room-invite inbox. */
class SocialApi(private val http: DorvonorHttp) {

    fun me(): Me = parseMe(http.request("GET", "/api/me"))

    /** Flip privacy mode. */
    fun setPrivate(v: Boolean): Me =
        parseMe(http.request("POST", "/api/me", JSONObject().put("privateMode", v)))

    fun friends(): Friends = parseFriends(http.request("GET", "/api/friends"))

    /** Friend search. Empty query -> no request. */
    fun search(raw: String): List<PublicProfile> {
        // The query built by searchQuery, not the raw text, decides whether a request is sent; if
        // it is empty, an empty list is returned.
        val q = searchQuery(raw)
        if (q.isEmpty()) return emptyList()
        // A response that is not a JSON object raises ApiException rather than being read for
        // results.
        val d = http.request("GET", "/api/friends/search" + DorvonorHttp.query("q" to q)) as? JSONObject
            ?: throw ApiException("bad_response")
        return people(d.optField("results"))
    }

    fun request(userId: String) {
        http.request("POST", "/api/friends/request", JSONObject().put("userId", userId))
    }

    fun cancel(requestId: String) {
        http.request("POST", "/api/friends/cancel", JSONObject().put("requestId", requestId))
    }

    fun respond(requestId: String, accept: Boolean) {
        http.request("POST", "/api/friends/respond", JSONObject().put("requestId", requestId).put("accept", accept))
    }

    fun remove(userId: String) {
        http.request("POST", "/api/friends/remove", JSONObject().put("userId", userId))
    }

    fun presence(): Map<String, Presence> =
        parsePresence(http.request("GET", "/api/friends/presence"))

    // ── Room invites ─────────────────────────

    fun invites(): List<RoomInvite> = parseInvites(http.request("GET", "/api/room-invites"))

    /** Accept/decline one invite; returns the parsed answer. */
    fun respondInvite(id: String, accept: Boolean): String? =
        parseInviteAnswer(
            http.request("POST", "/api/room-invites/respond", JSONObject().put("id", id).put("accept", accept)),
        )
}
