@file:JvmName("CallConfigKt")

package tv.dorvonor.core.call

/**
 * Deterministic glare rule: the lexicographically GREATER peer id is the polite side.
 */
fun isPolite(localPeer: String, remotePeer: String): Boolean = localPeer > remotePeer
