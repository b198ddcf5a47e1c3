/*
 * Routes one call to a semantics setter, a string fallback, a cookie-line check or a JSON field,
 * chosen by lambdaKind. The stored label is the value each branch uses, and target is cast to
 * whatever that branch needs. Unit-returning branches act on the receiver for their side effect.
 */
package app.screens

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.stateDescription
import org.json.JSONObject
import tv.dorvonor.core.net.LegacyCookieImport
import tv.dorvonor.core.play.set

// Merged lambda implementations for screen composition.

class SemanticsLambda(
    val label: String?,
    val lambdaKind: Int,
) : (Any?) -> Any? {
    override operator fun invoke(target: Any?): Any? {
        val value = label
        return when (lambdaKind) {
            // Every branch except kind 1 uses value!!, so a null label throws NullPointerException
            // there.
            0 -> { (target as SemanticsPropertyReceiver).stateDescription = value!!; Unit }
            7 -> {
                val receiver = target as SemanticsPropertyReceiver
                receiver.contentDescription = value!!
                receiver.role = Role.Button
                Unit
            }
            // Kind 1 is the only branch that accepts a null label: it returns the label, or else
            // the target string in its place.
            1 -> value ?: (target as String)
            // Returns whatever keepLine gives for the label and the target line; the result is
            // passed back to the caller unchanged.
            9 -> LegacyCookieImport.keepLine(value!!, target as String)
            // Play.choose's request body: the chosen row as copyId.
            10 -> { (target as JSONObject).set("copyId", value!!); Unit }
            12 -> { (target as SemanticsPropertyReceiver).paneTitle = value!!; Unit }
            else -> { (target as SemanticsPropertyReceiver).contentDescription = value!!; Unit }
        }
    }
}
