/*
 * Value type pairing a brand with last4; equality compares both strings.
 */
package tv.dorvonor.core.net

data class Card(val brand: String, val last4: String)
