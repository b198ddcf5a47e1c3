/*
 * Critics and audience scores; each may be null independently of the other.
 */
package tv.dorvonor.core.net

data class RtScore(val critics: Int?, val audience: Int?)
