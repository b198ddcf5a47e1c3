package tv.dorvonor.core.play

import org.json.JSONObject
import tv.dorvonor.core.net.DorvonorHttp
import tv.dorvonor.core.net.optField
import tv.dorvonor.core.room.RoomSession
import tv.dorvonor.core.room.SharedRelease
import tv.dorvonor.core.room.SourceContent
import tv.dorvonor.core.room.SourceOffer
import tv.dorvonor.core.room.SourcePinWatcher

/**
 * Room-side source handling for a play: offering, advancing and reconciling the
 * room's content, and resolving the shared release's playback token.
 */
object RoomPlay {
    /** A relative media path (`/direct|s|proxy/<name>`) accepted as a playback token. */
    private val TOKEN = Regex("^/(?:direct|s|proxy)/[A-Za-z0-9._~-]+$")

    /**
     * Moves a managed room on to [target], but only while the room is still on [from]
     * at source [epoch]. Returns true when the pick was published.
     */
    fun advance(
        s: RoomSession,
        from: ContentRef,
        epoch: Long,
        start: PlanStart,
        target: ContentRef,
        onAnswer: (SourcePinWatcher.Answer) -> Unit,
    ): Boolean {
        // Without a room there is nothing to advance.
        val room = s.state.room ?: return false
        if (!s.managed) return false
        // The room has already moved on or shows other content.
        if (room.sourceEpoch != epoch || !same(room.content, from)) return false
        // A managed pick needs the plan's selection id; without one nothing is published.
        val managedSelectionId = start.managedSelectionId ?: return false
        s.setManagedSource(
            managedSelectionId,
            epoch,
            SourceContent(kind = target.kind, imdbId = target.imdbId, title = target.title, season = target.season, episode = target.episode),
            onAnswer,
        )
        // True only means the pick was sent; the server's answer arrives through onAnswer.
        return true
    }

    /**
     * Publishes [content] as the room's source. Returns false when it is already the
     * room's content, when a non-host in a room with other members would replace
     * existing content, or when a managed session has no selection id.
     */
    fun offerSource(
        s: RoomSession,
        content: ContentRef,
        start: PlanStart,
    ): Boolean {
        val room = s.state.room ?: return false
        val current = room.content
        if (same(current, content)) return false
        // A non-host may set content only while the room has none or they are alone in it.
        if (room.members.size > 1 && !s.state.isHost && current != null) return false
        if (s.managed) {
            val managedSelectionId = start.managedSelectionId ?: return false
            // The managed path sends just the selection id; the content, copy id, token and
            // quality are not passed.
            s.setManagedSource(managedSelectionId)
        } else {
            s.setSource(
                SourceOffer(
                    SourceContent(
                        kind = content.kind,
                        imdbId = content.imdbId,
                        title = content.title,
                        season = content.season,
                        episode = content.episode,
                    ),
                    candidateId = start.copyId,
                    candidateUrl = start.token,
                    quality = start.quality,
                ),
            )
        }
        return true
    }

    /** The room's content with its source epoch; null while either is unset. */
    fun reconciled(answer: SourcePinWatcher.Answer): Pair<SourceContent, Long>? {
        val content = answer.room.content ?: return null
        // Content without an epoch also yields null.
        return answer.room.sourceEpoch?.let { Pair(content, it) }
    }

    /** The room's shared release when it is for [content]; only in a managed session. */
    fun release(s: RoomSession, content: ContentRef): SharedRelease? {
        if (!s.managed) return null
        val release = s.state.room?.sharedRelease ?: return null
        // A release for other content, such as another episode, is ignored.
        return release.takeIf { same(it.content, content) }
    }

    /** Whether [a] is the same title, season and episode as [b]. */
    fun same(a: SourceContent?, b: ContentRef): Boolean =
        a != null && a.imdbId == b.imdbId && a.season == b.season && a.episode == b.episode

    /**
     * Resolves a playback token for [release] via `/api/managed/resolve-shared`.
     * Returns null without a lease, on a failed request or malformed response, when
     * the answer is for another release, or when the url is not a relative media path.
     */
    fun tokenFor(
        api: GetApi,
        release: SharedRelease,
        leaseId: String?,
        refresh: Boolean = false,
    ): String? {
        if (leaseId.isNullOrEmpty()) return null // no lease, nothing to resolve
        val content = release.content
        val params = DorvonorHttp.query(
            "kind" to content.kind,
            "imdbId" to content.imdbId,
            // Season and episode are only sent together.
            "season" to content.season?.takeIf { content.episode != null },
            "episode" to content.episode?.takeIf { content.season != null },
            "releaseId" to release.releaseId,
            "refresh" to if (refresh) "1" else null,
        )
        // Any exception and any non-object answer both end as null.
        val data = try {
            api.get("/api/managed/resolve-shared$params", mapOf("X-Playback-Lease" to leaseId)) as? JSONObject
        } catch (e: Exception) {
            null
        } ?: return null
        // A missing candidate or url leaves url null, which the final check turns into null.
        val url = (data.optField("candidate") as? JSONObject)?.optField("url") as? String
        // Reject an answer for a different release.
        if (data.optField("releaseId") != release.releaseId) return null
        // Anchored match: "/s/ab.mp4" passes, while an absolute URL, a query string or a nested
        // path such as "/s/a/b" is rejected.
        return url?.takeIf { it.matches(TOKEN) }
    }

    /**
     * Resolves the shared release's token and hands it to [play]. Returns whether
     * a token was resolved and shared without error.
     */
    fun share(api: GetApi, s: RoomSession, play: Play, refresh: Boolean = false): Boolean {
        val release = release(s, play.content) ?: return false
        val token = tokenFor(api, release, play.leaseId, refresh) ?: return false
        // A failure inside play.share is reported as false rather than thrown.
        return runCatching { play.share(token, release.releaseId) }.isSuccess
    }
}
