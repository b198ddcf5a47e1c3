/*
 * Holds a plan id, a rail, a trial flag and a Long time.
 */
package play

/**
 * Being a data class, records with equal fields compare equal.
 */
data class Last(val planId: String, val rail: String, val trial: Boolean, val at: Long)
