/*
 * Pairs a tier's id and name with its Limits, which may be null.
 */
package tv.dorvonor.core.net

data class Tier(val id: String, val name: String, val limits: Limits?)
