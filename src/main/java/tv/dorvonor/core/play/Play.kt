package tv.dorvonor.core.play

import org.json.JSONArray
import org.json.JSONObject
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.v
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLDecoder

class Play private constructor(
    val content: ContentRef,
    val lease: Lease,
    val plan: Plan,
    private val deps: PlayDeps,
) {
    /** The lease's id; null while the lease holds none. */
    val leaseId: String? get() = lease.id
    val playId: String get() = lease.playbackId

    val startedAt: Long = deps.now()
    @Volatile private var closed: Boolean = false

    /** Release of a token adopted via [share]; token refresh is skipped while it is set. */
    @Volatile var sharedRelease: String? = null
        private set

    /** The copy we're currently on. */
    @Volatile var copyId: String = plan.start?.copyId ?: ""
        private set
    @Volatile var token: String = plan.start?.token ?: ""
        private set
    /**
     * The tier falls back to the chooser's quality, then to "" when neither exists.
     */
    @Volatile var tier: String = plan.start?.quality ?: plan.chooser?.quality ?: ""
        private set
    @Volatile var mode: String = plan.mode
        private set

    /** A pending choice: ask the viewer, then [choose]. null once resolved. */
    @Volatile var chooser: Chooser? = plan.chooser
        private set

    private val buf = ArrayList<JSONObject>()

    /** True while no copy is playing and a choice is pending. */
    val choosing: Boolean get() = copyId.isEmpty() && chooser != null

    /** The shared release if one was adopted, else the plan's starting release. */
    val releaseId: String? get() = sharedRelease ?: plan.start?.releaseId

    /** Answer the pending chooser with the chosen row; returns the next step. */
    @Throws(PlayError::class)
    fun choose(row: String): NextAnswer =
        ask("choose") { set("copyId", row) }

    /** Ask the server for the next step, giving [reason]. */
    @Throws(PlayError::class)
    fun next(reason: String): NextAnswer = ask(reason)

    /** Switch quality tier: fixed unless [auto]. */
    @Throws(PlayError::class)
    fun switchQuality(target: String, auto: Boolean): NextAnswer {
        // The mode is updated before the request, so it stays changed even if ask throws.
        mode = if (auto) "auto" else "fixed"
        return ask("switch-quality") { set("quality", JSONObject()
            .set("mode", mode).set("current", target)) }
    }

    @Throws(PlayError::class)
    private fun ask(reason: String, extra: JSONObject.() -> Unit = {}): NextAnswer {
        if (closed) throw PlayError("closed")
        val body = JSONObject().set("playId", lease.playbackId).set("leaseId", lease.id)
            .set("reason", reason).set("currentCopyId", copyId.ifEmpty { null })
            .set("quality", JSONObject().set("mode", mode).set("current", tier))
            .set("chooser", true)
        extra(body)
        val answer = parseNext(deps.api.call("/api/play/next", body))
        val nextCopy = answer.copyId
        val nextToken = answer.token
        // The copy changes only when both copyId and token arrive, which also clears the chooser.
        // An answer with only a chooser replaces the pending one. Otherwise the state is left as
        // it was.
        if (nextCopy != null && nextToken != null) {
            copyId = nextCopy; token = nextToken; chooser = null
            answer.quality?.let { q -> tier = q }
        } else if (answer.chooser != null) {
            chooser = answer.chooser
        }
        return answer
    }

    /**
     * Ask for a fresh token for the current copy after it expired. Returns null for a
     * shared token or when the answer names another copy or no URL.
     */
    fun refreshToken(): String? {
        if (closed) throw PlayError("closed")
        if (sharedRelease != null) return null
        val answer = deps.api.call("/api/play/next",
            JSONObject().set("playId", lease.playbackId).set("leaseId", lease.id)
                .set("reason", "expired").set("currentCopyId", copyId)
                .set("quality", JSONObject().set("mode", mode).set("current", tier))
                .set("chooser", true)) as? JSONObject ?: return null
        val copy = answer.v("copy") as? JSONObject ?: return null
        val url = (copy.v("candidate") as? JSONObject)?.v("url") as? String
        // The new URL is taken only if the server kept the current copy. A different copy leaves
        // the token unchanged.
        if (copy.v("id") == copyId && url != null) {
            token = url
            return url
        }
        return null
    }

    /** False once closed or the lease expired; otherwise renews the lease. */
    fun ensureLease(): Boolean {
        if (closed || lease.closed) return false
        // A lease with no id skips the expiry check and goes straight to renew.
        if (lease.id != null && deps.now() >= lease.expiresAt) {
            lease.release()
            return false
        }
        return lease.renew()
    }

    /** Request a direct link for the current token; any API error becomes
     *  capability-unavailable. refresh=true asks for a fresh URL. */
    fun direct(refresh: Boolean = false): DirectLink {
        val body = JSONObject().set("token", normalizeToken(token))
            .set("leaseId", lease.id).set("refresh", if (refresh) true else null)
        val answer = try {
            deps.api.post("/api/playback/direct", body)
        } catch (e: ApiError) {
            throw PlayError("capability-unavailable", e.status)
        }
        return parseDirect(answer, deps.origin, deps.now())
    }

    // ---- telemetry: events are buffered and flushed in batches of at most 20,
    //      or at once on first-frame. ----
    fun report(event: String, fields: Map<String, Any?> = emptyMap()) {
        synchronized(buf) {
            if (closed) return
            val e = JSONObject().set("event", event).set("copyId", copyId)
                .set("msFromPress", deps.now() - startedAt)
            for ((k, v) in fields) e.set(k, v)
            buf.add(e)
            // "first-frame" flushes at once; other events wait until 20 are buffered.
            if (event != "first-frame" && buf.size < 20) return
        }
        flush()
    }

    fun flush() {
        val batch: List<JSONObject>
        // Up to 20 events are taken from the front. Any left over stay for the next flush. A
        // failed post is ignored, and the taken events are not put back.
        synchronized(buf) { batch = buf.take(20); repeat(batch.size) { buf.removeAt(0) } }
        if (batch.isEmpty()) return
        runCatching { deps.api.post("/api/play/report",
            JSONObject().set("playId", lease.playbackId)
                .set("events", JSONArray().also { a -> batch.forEach { a.put(it) } })) }
    }

    /** Validate a shared token and switch playback to the shared [release]. */
    @Throws(UnsupportedEncodingException::class, PlayError::class)
    fun share(url: String, release: String) {
        // The URL is only validated here and is stored unnormalized. direct() normalizes it again
        // on every call.
        normalizeToken(url)
        this.token = url
        this.sharedRelease = release
    }

    /** Flush and release the lease. Idempotent. */
    fun close() {
        // closed is set under the buffer lock, so no report can add an event after close. What was
        // already buffered is still flushed.
        synchronized(buf) { if (closed) return; closed = true }
        flush()
        lease.release()
    }

    companion object {
        private const val CAPS_REQUIRED = 428

        /** Allowed token characters. */
        private val TOKEN = "^[A-Za-z0-9_.-]+$".toPattern()

        /** 428: post the device report once, then re-plan (no loop). */
        private fun createPlan(lease: Lease, content: ContentRef, pref: Preferences,
                               caps: DeviceCaps.Report?, deps: PlayDeps): Plan {
            val report = caps?.let { DeviceCaps.json(it) }
            val hash = report?.let { DeviceCaps.hashOf(it) } ?: ""
            // Only skip the report when the store already holds this exact hash; a store
            // failure or no recorded hash means send it.
            val sessionKnown = if (hash.isNotEmpty()) {
                // A store that throws or is absent gives null, which never equals the hash, so the
                // report is sent.
                runCatching { deps.store?.get() }.getOrNull() == hash
            } else false
            val needReport = !sessionKnown

            fun send(withReport: Boolean): Any? = try {
                deps.api.post("/api/play/plan",
                    JSONObject()
                        .set("v", 2)
                        .set("playId", lease.playbackId)
                        .set("leaseId", lease.id)
                        .set("content", content.json())
                        .set("caps", if (report == null) JSONObject() else JSONObject()
                            .set("hash", hash)
                            .set("report", if (withReport) report else null))
                        .set("audio", JSONObject().set("preferred", pref.audio))
                        .set("quality", JSONObject().set("mode", pref.mode).set("settings", pref.quality))
                        .set("chooser", true))
            } catch (e: ApiError) { e }

            // At most three posts are made. A 428 resends with the report, then a 429 waits 2 s
            // and resends, again with the report.
            var outcome = send(needReport)
            if (outcome is ApiError && outcome.status == CAPS_REQUIRED) {
                outcome = send(true)                 // send the report, once
            }
            if (outcome is ApiError && outcome.status == 429) {    // one backoff retry
                deps.sleep(2_000)
                outcome = send(true)
            }
            if (outcome is ApiError) {
                throw when {
                    // Codes starting with "http-" become "plan-<status>", so a 503 gives
                    // "plan-503". Other codes pass through unchanged.
                    outcome.code.startsWith("http-") -> PlayError("plan-${outcome.status}", outcome.status)
                    else -> PlayError(outcome.code, outcome.status)
                }
            }
            val plan = parsePlan(outcome)
            // Persist the hash AFTER the server accepted it (an error above leaves our marker intact).
            if (hash.isNotEmpty()) runCatching { deps.store?.set(hash) }
            return plan
        }

        /** Accepts a raw token or a URL carrying it after /direct/; returns the decoded token. */
        @Throws(UnsupportedEncodingException::class, PlayError::class)
        fun normalizeToken(input: String): String {
            // Empty input and input over 32768 characters are rejected before any parsing.
            if (input.isEmpty() || input.length > 32768) throw PlayError("invalid-capability")
            val path = input.substringAfter("/direct/")
            // Plus signs are escaped first so that URLDecoder keeps a literal "+" instead of
            // turning it into a space. A space would fail the TOKEN pattern.
            val token = try { URLDecoder.decode(path.replace("+", "%2B"), "UTF-8") }
            catch (_: IllegalArgumentException) { throw PlayError("invalid-capability") }
            if (!TOKEN.matcher(token).matches()) throw PlayError("invalid-capability")
            return token
        }

        /**
         * Start a play: acquire a lease, request the plan, and release the lease if
         * anything fails. [lost] is handed to the lease.
         */
        fun open(content: ContentRef, prefs: Preferences, report: DeviceCaps.Report?,
                 deps: PlayDeps, lost: (PlayError) -> Unit): Play {
            val lease = Lease(deps, deps.newId(), lost)
            try {
                lease.acquire()
                // A lease that has an id but does not allow planning ends the open without
                // requesting a plan.
                if (lease.id != null && !lease.plan) throw PlayError("plan-off")
                val plan = createPlan(lease, content, prefs, report, deps)
                if (plan.planOff) throw PlayError("plan-off")
                if (plan.start == null && plan.chooser == null) {
                    throw PlayError("no-stream:${plan.noStream ?: "no-copies"}")
                }
                return Play(content, lease, plan, deps)
            } catch (e: Throwable) {
                lease.release()
                throw e
            }
        }

        /** Parse and fail closed from the fixed direct-answer shape. */
        @Throws(PlayError::class)
        fun parseDirect(answer: Any?, origin: String, now: Long): DirectLink {
            val o = answer as? JSONObject ?: throw PlayError("invalid-capability")
            val link = o.v("url") as? String
            val expiresAt = (o.v("expiresAt") as? Number)?.toLong()
            val transport = o.v("transport") as? String
            val size = o.v("sizeBytes")
            val type = o.v("contentType")
            // The link must not be expired yet. A size, if present, must be a positive number; a
            // non-numeric size counts as 0 and is rejected.
            if (link == null || link.length > 16384 || expiresAt == null || expiresAt <= now
                || transport != "cors" && transport != "native"
                || size != null && ((size as? Number)?.toLong() ?: 0L) <= 0L
                || type != null && (type !is String || type.length > 256)
            ) throw PlayError("invalid-capability")
            val uri = try { URI(link) } catch (_: Exception) { throw PlayError("invalid-capability") }
            val sameOrigin = "${uri.scheme}://${uri.host}${if (uri.port == -1) "" else ":${uri.port}"}" == origin
            // Only an https link with a host, no user info and no fragment is accepted. Anything
            // else fails closed.
            if (uri.scheme != "https" || uri.host.isNullOrEmpty() || sameOrigin
                || uri.rawUserInfo != null || uri.rawFragment != null) throw PlayError("invalid-capability")
            return DirectLink(link, expiresAt, transport, (size as? Number)?.toLong(), type as? String)
        }
    }
}
