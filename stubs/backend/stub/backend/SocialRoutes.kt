// Stand-in for the service's backend (not the real server): the social area of the HTTP API as
// tv.dorvonor.core.net.SocialApi (and AccountSettingsApi.handle) calls it: me and private mode,
// friends with requests (send, cancel, answer, remove), people search, presence, and the room-invite
// inbox. Presence is computed from live sessions plus what BackendState.setPresence was told.
package stub.backend

import org.json.JSONArray
import org.json.JSONObject

object SocialRoutes {
    private val COLORS = listOf("#e0702a", "#4a5d7e", "#2f9e6e", "#b04a8c", "#c9a227")

    fun install(server: StubServer, st: BackendState) {
        fun route(method: String, path: String, handler: (BackendState, Request, Account) -> Response) =
            server.route(method, path) { req, _ ->
                AccountRoutes.sync(st) { st.admitted(req)?.let { (_, a) -> handler(st, req, a) } ?: SIGNED_IN_REQUIRED }
            }
        route("GET", "/api/me") { s, _, a -> ok(me(s, a)) }
        route("POST", "/api/me", ::setMe)
        route("GET", "/api/friends", ::friends)
        route("GET", "/api/friends/search", ::search)
        route("POST", "/api/friends/request", ::request)
        route("POST", "/api/friends/cancel", ::cancel)
        route("POST", "/api/friends/respond", ::respond)
        route("POST", "/api/friends/remove", ::remove)
        route("GET", "/api/friends/presence", ::presence)
        route("GET", "/api/room-invites", ::invites)
        route("POST", "/api/room-invites/respond", ::respondInvite)
    }

    fun publicProfile(st: BackendState, a: Account): JSONObject {
        val avatar = st.profilesOf(a.id).firstOrNull { it.isDefault }?.avatarId
        return JSONObject().put("userId", a.id).put("displayName", a.username).put("handle", a.handle)
            .put("color", COLORS[Math.floorMod(a.id.hashCode(), COLORS.size)]).put("avatar", avatar ?: "")
    }

    private fun me(st: BackendState, a: Account): JSONObject = JSONObject().put(
        "me",
        JSONObject().put("handle", a.handle).put("privateMode", a.privateMode)
            .put("handleChangeInMs", SettingsRoutes.handleChangeInMs(st, a)),
    )

    private fun setMe(st: BackendState, req: Request, a: Account): Response {
        val value = req.json().opt("privateMode") as? Boolean ?: return error(400, "invalid-input")
        a.privateMode = value
        return ok(me(st, a))
    }

    fun areFriends(st: BackendState, a: String, b: String) = (a to b) in st.friends || (b to a) in st.friends

    private fun friendsOf(st: BackendState, a: Account): List<Account> =
        st.accounts.values.filter { it.id != a.id && areFriends(st, a.id, it.id) }

    private fun friends(st: BackendState, req: Request, a: Account): Response {
        fun row(r: FriendRequest, party: String, who: String) = st.accounts[who]?.let {
            JSONObject().put("id", r.id).put("createdAt", r.createdAt).put(party, publicProfile(st, it))
        }
        return ok(
            JSONObject().put("friends", JSONArray(friendsOf(st, a).map { publicProfile(st, it) }))
                .put("incoming", JSONArray(st.requests.values.filter { it.to == a.id }.mapNotNull { row(it, "from", it.from) }))
                .put("outgoing", JSONArray(st.requests.values.filter { it.from == a.id }.mapNotNull { row(it, "to", it.to) })),
        )
    }

    /** Handles and names starting with the query; someone in private mode is found only by the exact handle. */
    private fun search(st: BackendState, req: Request, a: Account): Response {
        val q = req.query["q"].orEmpty().trim().removePrefix("@").lowercase()
        if (q.length < 2) return error(400, "invalid-input")
        val hits = st.accounts.values.filter { other ->
            other.id != a.id && other.verified &&
                (other.handle == q || !other.privateMode && (other.handle.startsWith(q) || other.username.lowercase().startsWith(q)))
        }
        return ok(JSONObject().put("results", JSONArray(hits.take(20).map { publicProfile(st, it) })))
    }

    private fun request(st: BackendState, req: Request, a: Account): Response {
        val to = st.accounts[req.json().optString("userId")] ?: return error(404, "not-found")
        if (to.id == a.id) return error(400, "invalid-input")
        if (areFriends(st, a.id, to.id)) return error(409, "already-friends")
        if (st.requests.values.any { it.from == a.id && it.to == to.id }) return error(409, "already-requested")
        // Asking someone who already asked you makes you friends.
        st.requests.values.firstOrNull { it.from == to.id && it.to == a.id }?.let {
            st.requests.remove(it.id)
            st.friends += to.id to a.id
            return ok(JSONObject().put("friends", true))
        }
        val r = FriendRequest(st.nextId("req"), a.id, to.id, st.now())
        st.requests[r.id] = r
        return ok(JSONObject().put("requestId", r.id))
    }

    private fun cancel(st: BackendState, req: Request, a: Account): Response {
        val r = st.requests[req.json().optString("requestId")]?.takeIf { it.from == a.id } ?: return error(404, "not-found")
        st.requests.remove(r.id)
        return ok()
    }

    private fun respond(st: BackendState, req: Request, a: Account): Response {
        val body = req.json()
        val r = st.requests[body.optString("requestId")]?.takeIf { it.to == a.id } ?: return error(404, "not-found")
        val accept = body.opt("accept") as? Boolean ?: return error(400, "invalid-input")
        st.requests.remove(r.id)
        if (accept) st.friends += r.from to r.to
        return ok()
    }

    private fun remove(st: BackendState, req: Request, a: Account): Response {
        val other = req.json().optString("userId")
        if (!areFriends(st, a.id, other)) return error(404, "not-found")
        st.friends.remove(a.id to other)
        st.friends.remove(other to a.id)
        return ok()
    }

    /** Friends in private mode show as offline. */
    private fun presence(st: BackendState, req: Request, a: Account): Response {
        val rows = friendsOf(st, a).map { f ->
            val online = !f.privateMode && st.online(f.id)
            val row = JSONObject().put("userId", f.id).put("online", online)
            if (online) {
                row.put("watching", f.presenceTitle != null)
                f.presenceRoom?.let { row.put("roomId", it) }
                f.presenceTitle?.let { row.put("title", it) }
            }
            row
        }
        return ok(JSONObject().put("friends", JSONArray(rows)))
    }

    private fun invites(st: BackendState, req: Request, a: Account): Response {
        val live = st.invites.values.filter { it.to == a.id && it.expiresAt > st.now() }
        return ok(JSONObject().put("invites", JSONArray(live.mapNotNull { inv ->
            st.accounts[inv.from]?.let {
                JSONObject().put("id", inv.id).put("roomId", inv.roomId).put("expiresAt", inv.expiresAt).put("from", publicProfile(st, it))
            }
        })))
    }

    private fun respondInvite(st: BackendState, req: Request, a: Account): Response {
        val body = req.json()
        val inv = st.invites[body.optString("id")]?.takeIf { it.to == a.id } ?: return error(404, "not-found")
        if (inv.expiresAt <= st.now()) {
            st.invites.remove(inv.id)
            return error(410, "invite-expired")
        }
        val accept = body.opt("accept") as? Boolean ?: return error(400, "invalid-input")
        st.invites.remove(inv.id)
        return ok(JSONObject().put("accepted", accept).put("roomId", inv.roomId))
    }
}
