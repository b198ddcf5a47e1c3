/*
 * Passes a title's trailers to the list scope as a count, a key and a content-type accessor over
 * the list, and a TrailerItem renderer; every card gets the same context, focus flag, offset and
 * colours.
 */
package app.detail

import android.content.Context
import app.browse.DispatchLambda
import app.browse.ListElementAccessor
import app.browse.SwitchLambda
import theme.AppColors
import tv.dorvonor.core.net.Title

class TrailerRowContent(
    val title: Title,
    val context: Context,
    val focused: Boolean,
    val offsetPx: Float,
    val theme: AppColors,
) : (d0.j_2) -> Unit {
    override fun invoke(scope: d0.j_2) {
        val trailers = title.trailers
        val keySelector = SwitchLambda(22)
        val count = trailers.size
        val key = DispatchLambda(5, keySelector, trailers)
        val contentType = ListElementAccessor(4, trailers)
        val item = TrailerItem(trailers, context, focused, offsetPx, theme)
        scope.q(count, key, contentType, e1.f_2(2039820996, true, item))
    }
}
