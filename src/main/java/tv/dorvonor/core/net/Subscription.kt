/*
 * Holds a subscription's status and active flag, renewal, end and trial times, current and pending
 * plan, and pause state with its times.
 */
package tv.dorvonor.core.net

data class Subscription(
    val status: String,
    val active: Boolean,
    val renewsAt: Long?,
    val endsAt: Long?,
    val trialEndsAt: Long?,
    val planId: String?,
    val planAmountUsd: Double?,
    val pendingPlanId: String?,
    val pendingTierName: String?,
    val paused: Boolean,
    val pauseScheduled: Boolean,
    val pausesAt: Long?,
    val pausedUntil: Long?,
)
