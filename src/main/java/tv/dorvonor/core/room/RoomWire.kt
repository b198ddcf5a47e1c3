/*
 * Parses loosely typed JSON values into room models, and writes clocks and content back out. Each
 * reader takes Any?, returns null when the value is not a JSONObject or a required field is
 * missing, and fills optional fields with defaults. room builds on member, clock, source and
 * release, and release and source both reuse content.
 */
package tv.dorvonor.core.room

import org.json.JSONArray
import org.json.JSONObject
import tv.dorvonor.core.Clock

/**
 * Every field a client is asked for is predicate-checked and defaulted rather than thrown
 * on. One malformed member is dropped from its snapshot, not the whole room.
 */
object RoomWire {

    fun clock(v: Any?): Clock? {
        val o = v as? JSONObject ?: return null
        val mediaTime = o.num("mediaTime") ?: return null
        val anchor = o.num("anchor") ?: return null
        val rate = o.num("rate") ?: return null
        // The epoch is clamped to 0..0xFFFFFFFF before toUInt so it cannot wrap: -5 becomes 0. A
        // negative seq is floored to 0 before toULong. toLong truncates fractions, so 2.9 becomes
        // 2.
        return Clock(
            mediaTime = mediaTime,
            anchor = anchor,
            rate = rate,
            epoch = (o.num("epoch") ?: 0.0).toLong().coerceIn(0L, 0xFFFFFFFFL).toUInt(),
            seq = maxOf(0L, (o.num("seq") ?: 0.0).toLong()).toULong(),
        )
    }

    /**
     * Writes the same five keys that clock reads, so the output parses back through clock.
     */
    fun clockJson(c: Clock): JSONObject =
        JSONObject()
            .put("mediaTime", c.mediaTime)
            .put("anchor", c.anchor)
            .put("rate", c.rate)
            .put("epoch", c.epoch.toLong()) // unsigned widening, never negative
            .put("seq", c.seq.toLong())

    fun content(v: Any?): SourceContent? {
        val o = v as? JSONObject ?: return null
        // Any kind other than "movie" or "series" rejects the whole content, not just the field.
        val kind = o.str("kind")?.takeIf { it == "movie" || it == "series" } ?: return null
        val imdbId = o.str("imdbId") ?: return null
        return SourceContent(
            kind = kind,
            imdbId = imdbId,
            title = o.str("title"),
            season = o.num("season")?.toInt(),
            episode = o.num("episode")?.toInt(),
        )
    }

    fun contentJson(c: SourceContent): JSONObject = JSONObject().apply {
        put("kind", c.kind)
        put("imdbId", c.imdbId)
        c.title?.let { put("title", it) }
        // Season and episode are written only as a pair, although content reads each one on its
        // own.
        if (c.season != null && c.episode != null) {
            put("season", c.season)
            put("episode", c.episode)
        }
    }

    fun member(v: Any?): Member? {
        val o = v as? JSONObject ?: return null
        val id = o.str("id") ?: return null
        // A state outside STATES falls back to "idle" instead of dropping the member.
        val state = o.str("state")?.takeIf { STATES.contains(it) } ?: "idle"
        // The name is cut to 64 characters. An empty peerId becomes null. isHost, cam and mic are
        // true only for a Boolean true value.
        return Member(
            id = id,
            name = (o.str("name") ?: "guest").take(64),
            color = o.str("color") ?: "#8a9aa8",
            isHost = o.real("isHost") == true,
            joinedAt = (o.num("joinedAt") ?: 0.0).toLong(),
            state = state,
            positionSec = o.num("positionSec"),
            driftSec = o.num("driftSec"),
            peerId = o.str("peerId")?.takeIf { it.isNotEmpty() },
            cam = o.real("cam") == true,
            mic = o.real("mic") == true,
        )
    }

    fun release(v: Any?): SharedRelease? {
        val o = v as? JSONObject ?: return null
        // A release whose content does not parse is itself null.
        val content = content(o.real("content")) ?: return null
        val releaseId = o.str("releaseId") ?: return null
        return SharedRelease(
            content = content,
            releaseId = releaseId,
            epoch = (o.num("epoch") ?: 0.0).toLong(),
            durationSec = o.num("durationSec") ?: 0.0,
        )
    }

    fun room(v: Any?): Room? {
        val o = v as? JSONObject ?: return null
        val id = o.str("id") ?: return null
        // A members field that is not an array yields an empty list. Entries that fail member are
        // dropped one by one through mapNotNull.
        val members = (o.real("members") as? JSONArray)
            ?.let { arr -> (0 until arr.length()).mapNotNull { member(arr.opt(it)) } }
            ?: emptyList()
        return Room(
            id = id,
            name = (o.str("name") ?: id).take(80),
            // A room with no host id reads as an empty one rather than failing the snapshot.
            hostId = o.str("hostId").orEmpty(),
            ownerUserId = o.str("ownerUserId"),
            privateMode = o.real("privateMode") == true,
            members = members,
            clock = clock(o.real("clock")),
            source = source(o.real("source")),
            sharedRelease = release(o.real("sharedRelease")),
            protocolVersion = (o.num("protocolVersion") ?: 1.0).toInt(),
        )
    }

    fun source(v: Any?): Source? {
        val o = v as? JSONObject ?: return null
        // A source without a candidate object is no source at all.
        val candidate = o.real("candidate") as? JSONObject ?: return null
        // Unlike release, content here may be null. candidateId becomes empty when the candidate
        // has no id.
        return Source(
            content = content(o.real("content")),
            candidateId = candidate.str("id").orEmpty(),
            candidateUrl = candidate.str("url"),
            epoch = (o.num("epoch") ?: 0.0).toLong(),
            durationSec = o.num("durationSec") ?: 0.0,
            startSec = o.num("startSec"),
        )
    }
}
