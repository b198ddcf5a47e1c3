/*
 * Keeps registered nodes and asks each in turn to bring one rectangle into view.
 */
package relocation

import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.ui.geometry.Rect

class BringIntoViewRequesterImpl {

    val requests = mutableVectorOf<RequesterNode>()

    suspend fun bringIntoView(rect: Rect?) {
        requests.forEach { it.bringIntoView { rect } }
    }
}
