package tv.dorvonor.core.call

/** one networking suggestion from the ICE gathering. */
class Ice(val candidate: String, val sdpMid: String?, val sdpMLineIndex: Int?)
