/*
 * Stores the marketing choice and an optional time it changed.
 */
package tv.dorvonor.core.net

data class Notifications(val marketing: Boolean, val changedAt: Long?)
