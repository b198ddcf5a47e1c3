package tv.dorvonor.core.call

/** A session description, typed `offer` or `answer`. */
class Sdp(val type: String, val sdp: String)
