/*
 * Holds a server playback lease for one playback ID and keeps it alive with timed heartbeats.
 * acquire stores the lease ID and expiry, then starts scheduling; each heartbeat refreshes the
 * expiry and schedules the next. A failure is retried while the expiry is still ahead, unless its
 * status is in LOST; otherwise lost is called and the lease is released. release acts once,
 * cancels the pending timer and posts a release for the stored ID.
 */
package tv.dorvonor.core.play

import logging.logException
import org.json.JSONObject
import tv.dorvonor.core.net.optField

// A server-side playback lease, kept alive by scheduled heartbeats.
class Lease(
    private val deps: PlayDeps,
    val playbackId: String,
    private val lost: (PlayError) -> Unit,
) {
    @Volatile var id: String? = null
        private set
    @Volatile var plan = false
        private set
    @Volatile var expiresAt = 0L
        private set
    @Volatile var closed = false
        private set
    private var cancel: (() -> Unit)? = null

    fun acquire() {
        val res = deps.api.call("/api/playback/lease", JSONObject().set("playbackId", playbackId))
        if (res !is JSONObject) throw PlayError("invalid-lease")
        // When the server reports leasing disabled, id stays null, so renew reports true and
        // heartbeat does nothing.
        if (res.optField("enabled") != true) return
        val leaseId = res.optField("leaseId") as? String
        val at = (res.optField("expiresAt") as? Number)?.toLong()
        if (leaseId.isNullOrEmpty() || at == null || at <= deps.now()) {
            throw PlayError("invalid-lease")
        }
        id = leaseId
        expiresAt = at
        plan = res.optField("plan") == true
        schedule()
    }

    fun renew(): Boolean {
        if (closed) return false
        val leaseId = id ?: return true
        return try {
            beat(leaseId)
            schedule()
            // A release that lands during the heartbeat call makes this false.
            !closed
        } catch (e: PlayError) {
            release()
            false
        }
    }

    fun release() {
        // Setting closed and cancelling under the same lock as schedule stops a new timer from
        // being installed after release.
        synchronized(this) {
            if (closed) return
            closed = true
            cancel?.invoke()
            cancel = null
        }
        val leaseId = id ?: return
        try {
            deps.api.post("/api/playback/lease/release", JSONObject().set("leaseId", leaseId))
        } catch (e: Throwable) {
            logException(e)
        }
    }

    private fun beat(leaseId: String) {
        val res = deps.api.call(
            "/api/playback/lease/heartbeat",
            JSONObject().set("leaseId", leaseId),
        )
        val at = (res as? JSONObject)?.optField("expiresAt") as? Number
        if (res !is JSONObject || res.optField("enabled") != true || at == null) {
            throw PlayError("invalid-lease")
        }
        expiresAt = at.toLong()
    }

    private fun schedule() {
        synchronized(this) {
            cancel?.invoke()
            if (closed) return
            // The next beat comes at a third of the time left: 60 s left gives 20 s, and 2 s left
            // gives 666 ms, raised to 1 s.
            val delay = ((expiresAt - deps.now()) / 3).coerceIn(1_000L, 30_000L)
            cancel = deps.scheduler.after(delay) { heartbeat() }
        }
    }

    fun heartbeat() {
        val leaseId = id ?: return
        if (closed) return
        try {
            beat(leaseId)
            schedule()
        } catch (e: PlayError) {
            if (closed) return
            // Retry on a transient failure while the lease is likely still valid.
            if (e.status !in LOST && deps.now() < expiresAt) {
                synchronized(this) {
                    // The retry waits for the time left, kept between 0.5 s and 5 s: 3 s left
                    // waits 3 s, and 12 s left waits 5 s.
                    cancel = deps.scheduler.after((expiresAt - deps.now()).coerceIn(500L, 5_000L)) { heartbeat() }
                }
                return
            }
            lost(e)
            release()
        }
    }

    private companion object {
        /**
         * Failure statuses that end the lease at once instead of being retried.
         */
        val LOST = setOf(401, 403, 409, 429)
    }
}
