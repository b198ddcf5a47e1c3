/*
 * Tracks one profile's watch progress for one media id against the server's media records. load
 * fetches the records, keeps the progress entry with the highest revision in server, and sets
 * initialized on success. update stores the latest local position and marks it pending, and flush
 * posts it as a putProgress mutation. resetProgress posts deleteProgress instead, and every
 * request reports its phase and error code through state.
 */
package tv.dorvonor.core.play

import org.json.JSONArray
import org.json.JSONObject
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.DorvonorHttp
import tv.dorvonor.core.net.optField
import java.net.URLEncoder
import java.util.UUID

/**
 * A profile's watch progress for one title or episode ([mediaId], "movie:tt…" or "series:tt…:S:E"), kept in the
 * profile's media records: [load] reads the server's record, [update] notes the local position, [flush] writes it,
 * [resetProgress] deletes it (watch again). Blocking; run off the main thread.
 */
class ProfileProgress(private val http: DorvonorHttp, private val profileId: String, val mediaId: String) {
    val state = Watched(ProgressState())

    @Volatile var initialized = false
        private set
    @Volatile var server: ServerProgress? = null
        private set
    /**
     * Position and duration in seconds that have not been written yet; null means there is nothing
     * to flush.
     */
    @Volatile private var local: Pair<Double, Double>? = null

    private val path get() = "/api/accounts/profiles/${URLEncoder.encode(profileId, "UTF-8")}/media"

    fun load() {
        state.value = state.value.copy(phase = ProgressPhase.LOADING, error = null)
        try {
            val answer = http.request("GET", "$path?mediaId=${URLEncoder.encode(mediaId, "UTF-8")}") as? JSONObject
            val changes = answer?.optField("changes") as? JSONArray
            // Records missing a revision count as 0, and server becomes null when there is no
            // progress record.
            server = (0 until (changes?.length() ?: 0)).mapNotNull { changes?.opt(it) as? JSONObject }
                .filter { it.optField("kind") == "progress" }
                .maxByOrNull { (it.optField("revision") as? Number)?.toLong() ?: 0L }
                ?.let { record ->
                    val value = record.optField("value") as? JSONObject
                    val revision = (record.optField("revision") as? Number)?.toLong() ?: 0L
                    ServerProgress(
                        revision = revision, cursor = revision, epoch = 0L,
                        position = (value?.optField("position") as? Number)?.toDouble() ?: 0.0,
                        duration = (value?.optField("duration") as? Number)?.toDouble() ?: 0.0,
                        deleted = record.optField("deletedAt") != null,
                    )
                }
            // Only reached on success, so after an ApiError, initialized and server keep their
            // earlier values.
            initialized = true
            state.value = state.value.copy(phase = ProgressPhase.READY)
        } catch (e: ApiError) {
            state.value = state.value.copy(phase = ProgressPhase.ERROR, error = e.code)
        }
    }

    /** The position to resume at, in ms, or 0 when there is none or it was deleted. */
    fun resumeMs(): Long = server?.takeIf { !it.deleted }?.let { (it.position * 1000).toLong() } ?: 0L

    /** Notes the local position (seconds); [flush] writes it. */
    fun update(positionSec: Double, durationSec: Double) {
        // Locked together with flush's identity check, so a position noted mid-write cannot be
        // lost.
        synchronized(this) { local = positionSec to durationSec }
        state.value = state.value.copy(pending = true)
    }

    fun flush() {
        val snapshot = local ?: return
        val (position, duration) = snapshot
        if (write("putProgress", JSONObject().put("position", position).put("duration", duration))) {
            // If update ran during the write, local is a different pair, so it is kept for the
            // next flush.
            synchronized(this) { if (local === snapshot) local = null }
        }
    }

    fun resetProgress() {
        // Unsaved local progress is dropped even if the delete below fails.
        local = null
        if (write("deleteProgress", null)) server = null
    }

    private fun write(type: String, value: JSONObject?): Boolean {
        state.value = state.value.copy(phase = ProgressPhase.SAVING)
        return try {
            val mutation = JSONObject().put("type", type).put("mediaId", mediaId).put("value", value ?: JSONObject.NULL)
            // Each call sends a new random opId, so every attempt is a separate operation.
            http.request("POST", path, JSONObject().put("opId", UUID.randomUUID().toString()).put("mutation", mutation))
            state.value = state.value.copy(phase = ProgressPhase.READY, pending = false, savedAt = System.currentTimeMillis(), error = null)
            true
        } catch (e: ApiError) {
            // A 409 status becomes CONFLICT and any other ApiError becomes ERROR, and pending
            // stays as it was.
            state.value = state.value.copy(phase = if (e.status == 409) ProgressPhase.CONFLICT else ProgressPhase.ERROR, error = e.code)
            false
        }
    }
}
