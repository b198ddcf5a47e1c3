// Stand-in for the service's backend (not the real server): the play area. Playback leases with heartbeats and
// release, the play plan (device-caps handshake, copy choice or a chooser, capped by the account's tier), the next
// step (choose, switch quality, expired token, another copy), direct links to a small media file on MediaHost,
// the event report, and shared-release tokens for managed rooms. The copies are made in code from the catalogue
// (stubs/backend/catalogue.json): each title or episode has a 1080p and a 720p copy in its original language.
package stub.backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.WeakHashMap

class PlayLease(val id: String, val accountId: String, val playbackId: String, var expiresAt: Long) {
    var released = false
    var revoked = false
}

/** One copy of a title or an episode. */
class Copy(val id: String, val mediaKey: String, val quality: String, val language: String, val sizeBytes: Long)

class PlayState {
    val leases = linkedMapOf<String, PlayLease>()
    /** Media token → copy id and the lease it was minted for. */
    val tokens = hashMapOf<String, Pair<String, String>>()
    val capsHashes = hashMapOf<String, String>()
    /** Reported events by playId. */
    val reports = linkedMapOf<String, MutableList<JSONObject>>()
}

object PlayRoutes {
    const val LEASE_MS = 60_000L
    const val LINK_MS = 10 * 60_000L
    private val QUALITIES = listOf("2160p", "1080p", "720p", "480p")
    private val states = WeakHashMap<BackendState, PlayState>()

    fun of(st: BackendState): PlayState = synchronized(states) { states.getOrPut(st) { PlayState() } }

    /** Ends a lease from the service's side (another device took the stream); a test's own call. */
    fun revoke(st: BackendState, leaseId: String) = synchronized(st) { of(st).leases[leaseId]?.revoked = true }

    fun install(server: StubServer, st: BackendState) {
        val ps = of(st)
        server.route("POST", "/api/playback/lease") { req, _ -> signedIn(st, req) { a -> lease(st, ps, a, req.json()) } }
        server.route("POST", "/api/playback/lease/heartbeat") { req, _ -> signedIn(st, req) { a -> heartbeat(st, ps, a, req.json()) } }
        server.route("POST", "/api/playback/lease/release") { req, _ -> signedIn(st, req) { a -> release(ps, a, req.json()) } }
        server.route("POST", "/api/play/plan") { req, _ -> signedIn(st, req) { a -> plan(st, ps, a, req.json()) } }
        server.route("POST", "/api/play/next") { req, _ -> signedIn(st, req) { a -> next(st, ps, a, req.json()) } }
        server.route("POST", "/api/playback/direct") { req, _ -> signedIn(st, req) { a -> direct(st, ps, a, req) } }
        server.route("POST", "/api/play/report") { req, _ -> signedIn(st, req) { _ -> report(ps, req.json()) } }
        server.route("GET", "/api/managed/resolve-shared") { req, _ -> signedIn(st, req) { a -> resolveShared(st, ps, a, req) } }
    }

    private fun signedIn(st: BackendState, req: Request, body: (Account) -> Response): Response {
        val (_, account) = st.admitted(req) ?: return SIGNED_IN_REQUIRED
        return synchronized(st) { body(account) }
    }

    private fun live(st: BackendState, ps: PlayState, a: Account, leaseId: String?): PlayLease? {
        val lease = ps.leases[leaseId ?: return null] ?: return null
        return lease.takeIf { it.accountId == a.id && !it.released && !it.revoked && it.expiresAt > st.now() }
    }

    private fun lease(st: BackendState, ps: PlayState, a: Account, body: JSONObject): Response {
        val playbackId = body.optString("playbackId").ifEmpty { return error(400, "invalid-input") }
        val lease = PlayLease(st.nextId("lease"), a.id, playbackId, st.now() + LEASE_MS)
        ps.leases[lease.id] = lease
        return ok(JSONObject().put("enabled", true).put("leaseId", lease.id).put("expiresAt", lease.expiresAt).put("plan", true))
    }

    private fun heartbeat(st: BackendState, ps: PlayState, a: Account, body: JSONObject): Response {
        val lease = live(st, ps, a, body.optString("leaseId")) ?: return error(409, "lease-lost")
        lease.expiresAt = st.now() + LEASE_MS
        return ok(JSONObject().put("enabled", true).put("expiresAt", lease.expiresAt))
    }

    private fun release(ps: PlayState, a: Account, body: JSONObject): Response {
        val lease = ps.leases[body.optString("leaseId")]?.takeIf { it.accountId == a.id } ?: return error(404, "not-found")
        lease.released = true
        return ok(JSONObject().put("released", true))
    }

    /** "movie:tt…" or "series:tt…:S:E", with the title's original language; null when the catalogue lacks it. */
    private fun mediaOf(st: BackendState, content: JSONObject?): Pair<String, String>? {
        val c = content ?: return null
        val title = CatalogueRoutes.titleById(st, c.optString("imdbId")) ?: return null
        val kind = c.optString("kind")
        if (kind != title.getString("type")) return null
        val language = title.optString("originalLanguage", "en")
        if (kind == "movie") return "movie:${title.getString("id")}" to language
        val season = c.optInt("season", -1)
        val episode = c.optInt("episode", -1)
        val found = objects(title.optJSONArray("seasons")).firstOrNull { it.optInt("season") == season }
            ?.let { s -> objects(s.optJSONArray("episodes")).any { it.optInt("episode") == episode } } == true
        return if (found) "series:${title.getString("id")}:$season:$episode" to language else null
    }

    private fun copiesOf(mediaKey: String, language: String): List<Copy> {
        val stem = mediaKey.replace(':', '-')
        return listOf(
            Copy("cp-$stem-1080p", mediaKey, "1080p", language, 2_400_000_000L),
            Copy("cp-$stem-720p", mediaKey, "720p", language, 1_100_000_000L),
        )
    }

    private fun copyById(st: BackendState, id: String): Copy? {
        val m = Regex("^cp-(movie-(tt\\d+)|series-(tt\\d+)-(\\d+)-(\\d+))-(\\d+p)$").matchEntire(id) ?: return null
        val content = JSONObject()
        if (m.groupValues[2].isNotEmpty()) content.put("kind", "movie").put("imdbId", m.groupValues[2])
        else content.put("kind", "series").put("imdbId", m.groupValues[3])
            .put("season", m.groupValues[4].toInt()).put("episode", m.groupValues[5].toInt())
        val (key, language) = mediaOf(st, content) ?: return null
        return copiesOf(key, language).firstOrNull { it.id == id }
    }

    private fun rank(q: String) = QUALITIES.indexOf(q).let { if (it < 0) QUALITIES.size else it }

    private fun cap(st: BackendState, a: Account): String = st.limits(a).optString("maxQuality", "720p")

    private fun mint(st: BackendState, ps: PlayState, copy: Copy, lease: PlayLease): String {
        val token = "t${st.token().take(24).replace('-', 'x').replace('_', 'y')}"
        ps.tokens[token] = copy.id to lease.id
        return token
    }

    private fun candidate(st: BackendState, ps: PlayState, copy: Copy, lease: PlayLease) =
        JSONObject().put("url", "/direct/${mint(st, ps, copy, lease)}").put("releaseId", "rel-${copy.id}")

    private fun chooser(copies: List<Copy>, reason: String, language: String, quality: String, capped: Boolean): JSONObject {
        val groups = JSONArray()
        copies.groupBy { it.language }.forEach { (lang, rows) ->
            groups.put(JSONObject().put("language", lang).put("hidden", JSONArray())
                .put("rows", JSONArray(rows.map { c ->
                    JSONObject().put("copyId", c.id).put("quality", c.quality).put("sizeBytes", c.sizeBytes)
                        .put("hdr", false).put("startsQuickly", true).put("alternates", JSONArray())
                        .put("name", "${c.quality} ${c.language}")
                })))
        }
        return JSONObject().put("reason", reason).put("language", language).put("quality", quality)
            .put("cappedByPlan", capped).put("groups", groups)
    }

    private fun plan(st: BackendState, ps: PlayState, a: Account, body: JSONObject): Response {
        val lease = live(st, ps, a, body.optString("leaseId")) ?: return error(409, "lease-lost")
        val caps = body.optJSONObject("caps") ?: JSONObject()
        val hash = caps.optString("hash")
        if (hash.isNotEmpty()) {
            if (caps.optJSONObject("report") != null) ps.capsHashes[a.id] = hash
            else if (ps.capsHashes[a.id] != hash) return error(428, "caps-required")
        }
        val (key, language) = mediaOf(st, body.optJSONObject("content")) ?: return error(404, "not-found")
        val cap = cap(st, a)
        val all = copiesOf(key, language)
        val allowed = all.filter { rank(it.quality) >= rank(cap) }
        val quality = body.optJSONObject("quality") ?: JSONObject()
        val wanted = quality.optString("settings", "1080p")
        val preferred = body.optJSONObject("audio")?.optString("preferred")?.takeIf { it.isNotEmpty() && it != "null" }
        val out = JSONObject().put("playId", body.optString("playId")).put("quality", JSONObject().put("mode", quality.optString("mode", "auto")))
            .put("audio", JSONObject().put("language", language)).put("qualities", JSONArray(allowed.map { it.quality }))
        if (allowed.isEmpty()) return ok(out.put("noStream", JSONObject().put("reason", "no-copies")))
        if (preferred != null && allowed.none { it.language == preferred }) {
            // The wanted language has no copy: the viewer chooses among the others.
            return ok(out.put("chooser", chooser(allowed, "language", preferred, cap, allowed.size < all.size)))
        }
        val pick = allowed.filter { rank(it.quality) >= rank(wanted) }.minByOrNull { rank(it.quality) } ?: allowed.last()
        return ok(out.put("start", JSONObject().put("copyId", pick.id).put("quality", pick.quality).put("candidate", candidate(st, ps, pick, lease))))
    }

    private fun next(st: BackendState, ps: PlayState, a: Account, body: JSONObject): Response {
        val lease = live(st, ps, a, body.optString("leaseId")) ?: return error(409, "lease-lost")
        val current = body.optString("currentCopyId").takeIf { it.isNotEmpty() && it != "null" }?.let { copyById(st, it) }
        val wanted = body.optString("copyId").takeIf { it.isNotEmpty() }?.let { copyById(st, it) }
        val cap = cap(st, a)
        val siblings = (wanted ?: current)?.let { c -> copiesOf(c.mediaKey, c.language).filter { rank(it.quality) >= rank(cap) } }
            ?: return error(400, "invalid-input")
        val target = when (body.optString("reason")) {
            "choose" -> wanted?.takeIf { w -> siblings.any { it.id == w.id } }
            "expired" -> current
            "switch-quality" -> body.optJSONObject("quality")?.optString("current")?.let { q -> siblings.firstOrNull { it.quality == q } }
            else -> siblings.firstOrNull { it.id != current?.id }
        }
        val out = JSONObject().put("quality", JSONObject().put("current", target?.quality ?: current?.quality))
        if (target == null) return ok(out.put("chooser", chooser(siblings, "next", siblings.first().language, cap, false)))
        return ok(out.put("copy", JSONObject().put("id", target.id).put("candidate", candidate(st, ps, target, lease))))
    }

    private fun direct(st: BackendState, ps: PlayState, a: Account, req: Request): Response {
        val body = req.json()
        val lease = live(st, ps, a, body.optString("leaseId")) ?: return error(409, "lease-lost")
        val token = body.optString("token")
        val (copyId, leaseId) = ps.tokens[token] ?: return error(404, "not-found")
        if (leaseId != lease.id) return error(403, "lease-mismatch")
        // The media host (MediaHost) is not the API origin.
        MediaHost.allow(token)
        return ok(JSONObject().put("url", "https://localhost:${MediaHost.port}/media/$token.wav")
            .put("expiresAt", st.now() + LINK_MS).put("transport", "native")
            .put("sizeBytes", Media.wav.size).put("contentType", "audio/wav").put("copyId", copyId))
    }

    private fun report(ps: PlayState, body: JSONObject): Response {
        val events = objects(body.optJSONArray("events"))
        ps.reports.getOrPut(body.optString("playId")) { mutableListOf() } += events
        return ok(JSONObject().put("accepted", events.size))
    }

    private fun resolveShared(st: BackendState, ps: PlayState, a: Account, req: Request): Response {
        val lease = live(st, ps, a, req.header("X-Playback-Lease")) ?: return error(409, "lease-lost")
        val releaseId = req.query["releaseId"] ?: return error(400, "invalid-input")
        val copy = copyById(st, releaseId.removePrefix("rel-")) ?: return error(404, "not-found")
        val content = JSONObject().put("kind", req.query["kind"]).put("imdbId", req.query["imdbId"])
        req.query["season"]?.let { content.put("season", it.toInt()) }
        req.query["episode"]?.let { content.put("episode", it.toInt()) }
        if (mediaOf(st, content)?.first != copy.mediaKey) return error(404, "not-found")
        return ok(JSONObject().put("releaseId", releaseId).put("candidate", candidate(st, ps, copy, lease)))
    }

}

/**
 * The media the stand-in serves: one second of 8 kHz mono A-law silence as a WAV file, made here. A device decodes
 * A-law; under Robolectric no decoder takes it, so ExoPlayer leaves the track unplayed and plays the second on its own
 * clock, the main looper's. (PCM went to Robolectric's AudioTrack, which takes every byte at once: the position then
 * jumped to the end as soon as the file had loaded, and the player's tick often never saw it playing.)
 */
object Media {
    val wav: ByteArray by lazy {
        val rate = 8000
        val data = ByteArray(rate) { 0xD5.toByte() }
        val out = java.io.ByteArrayOutputStream()
        fun i32(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte()))
        fun i16(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
        out.write("RIFF".toByteArray()); i32(36 + data.size); out.write("WAVE".toByteArray())
        out.write("fmt ".toByteArray()); i32(16); i16(6); i16(1); i32(rate); i32(rate); i16(1); i16(8)
        out.write("data".toByteArray()); i32(data.size); out.write(data)
        out.toByteArray()
    }
}
