/*
 * Pairs a plan id and name with a dollar amount as Double.
 */
package tv.dorvonor.core.net

data class PlanAmount(val planId: String, val name: String, val amountUsd: Double)
