/*
 * builds and checks the JSON envelopes peers exchange during a call. The builders make a body of
 * one kind, envelope wraps it with the version and peer ids, parse filters incoming objects, and
 * candidate reads an Ice back from an accepted ice body.
 */
package tv.dorvonor.core.call

import org.json.JSONObject
import tv.dorvonor.core.room.real

/**
 * The call envelopes.
 * The envelope field `jc` carries the protocol version; `from`/`to` are the peer ids
 * and `body` carries the message. [parse] only accepts bodies of a known kind
 * with the fields that kind needs.
 */
object CallWire {

    const val PROTOCOL = 1

    /** a parsed, accepted envelope. */
    fun parse(o: Any?): JSONObject? {
        val r = o as? JSONObject ?: return null
        // the version is compared as a double, so 1 and 1.0 both pass; a missing or non-numeric jc
        // rejects.
        if ((r.real("jc") as? Number)?.toDouble() != PROTOCOL.toDouble()) return null
        if ((r.real("from") as? String)?.isNotEmpty() != true) return null
        val to = r.opt("to")
        // to may be absent, JSON null or a string; any other type rejects the envelope.
        if (to != null && to != JSONObject.NULL && to !is String) return null
        val body = r.real("body") as? JSONObject ?: return null
        // each kind checks only the fields it needs, so sendingVideo and away are not required; an
        // unknown k rejects everything.
        val ok = when (body.real("k")) {
            "announce" -> body.real("inCall") == true && body.real("mic") is Boolean && body.real("cam") is Boolean
            "flags" -> body.real("mic") is Boolean && body.real("cam") is Boolean
            "bye" -> true
            "offer", "answer" -> body.real("sdp") is String
            "ice" -> body.opt("candidate") == JSONObject.NULL || body.real("candidate") is JSONObject
            else -> false
        }
        return if (ok) r else null
    }

    /**
     * a null to is written as JSON null, which parse accepts.
     */
    fun envelope(from: String, to: String?, body: JSONObject): JSONObject =
        org.json.JSONObject().put("jc", PROTOCOL).put("from", from).put("to", to ?: org.json.JSONObject.NULL).put("body", body)

    fun announce(mic: Boolean, cam: Boolean, sendingVideo: Boolean, away: Boolean): JSONObject =
        org.json.JSONObject().put("k", "announce").put("inCall", true).put("mic", mic).put("cam", cam).put("sendingVideo", sendingVideo).put("away", away)

    fun flags(mic: Boolean, cam: Boolean, sendingVideo: Boolean, away: Boolean): JSONObject =
        org.json.JSONObject().put("k", "flags").put("mic", mic).put("cam", cam).put("sendingVideo", sendingVideo).put("away", away)

    fun bye(): JSONObject = org.json.JSONObject().put("k", "bye")

    fun description(kind: String, sdp: String): JSONObject =
        org.json.JSONObject().put("k", kind).put("sdp", sdp)

    /**
     * a null ice gives a body whose candidate is JSON null, a form the ice rule in parse allows.
     */
    fun ice(ice: Ice?): JSONObject =
        org.json.JSONObject().put("k", "ice").put("candidate", if (ice != null) org.json.JSONObject().put("candidate", ice.candidate).put("sdpMid", ice.sdpMid ?: org.json.JSONObject.NULL).put("sdpMLineIndex", ice.sdpMLineIndex ?: org.json.JSONObject.NULL) else org.json.JSONObject.NULL)

    fun candidate(body: JSONObject): Ice? {
        val c = body.real("candidate") as? JSONObject ?: return null
        val cand = c.real("candidate") as? String ?: return null
        // an empty candidate string gives null, as does a body whose candidate is not an object.
        if (cand.isEmpty()) return null
        return Ice(cand, c.real("sdpMid") as? String, (c.real("sdpMLineIndex") as? Number)?.toInt())
    }
}
