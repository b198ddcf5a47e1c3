/*
 * Pairs a reason string with a text string, each empty when omitted.
 */
package tv.dorvonor.core.net

data class CancelAnswer(
    val reason: String = "",
    val text: String = "",
)
