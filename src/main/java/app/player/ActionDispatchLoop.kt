/*
 * Marks every pointer change consumed in the Main pass, so later handlers that check consumption
 * ignore it; it loops until cancelled.
 */
package app.player

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Consumes every pointer event as it arrives.
suspend fun AwaitPointerEventScope.actionDispatchLoop() {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        for (change in event.changes) {
            change.consume()
        }
    }
}
