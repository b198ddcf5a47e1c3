/*
 * Packs three unrelated behaviours behind one four-argument function object, chosen by kind and
 * fed the single captured value. Kind 0 turns the arguments into a platform Typeface through the
 * captured paragraph intrinsics' font family resolver. Kind 1 shows one line of text for the list
 * item at the index given as the second argument. Any other kind draws a fixed-size rounded box.
 */
package app.ui.content

import android.graphics.Typeface
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.TypefaceResult
import androidx.compose.ui.text.platform.AndroidParagraphIntrinsics
import androidx.compose.ui.text.platform.TypefaceDirtyTrackerLinkedList
import androidx.compose.ui.unit.sp
import app.ui.helpers.Text
import play.ListState
import theme.AppColors
import theme.AppColorsLocal
import theme.AppTheme
import theme.scaledDp

/**
 * captured must have the type that kind expects, or the cast in invoke throws ClassCastException;
 * for example, kind 1 needs a ListState.
 */
class ContentLambda(
    val kind: Int,
    val captured: Any,
) : (Any?, Any?, Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any {
        when (kind) {
            0 -> {
                val task = captured as AndroidParagraphIntrinsics
                val key = p1 as FontFamily?
                val type = p2 as FontWeight
                val weight = p3 as FontStyle
                val loading = p4 as FontSynthesis
                // The arguments go to resolve in the order family, weight, style, synthesis,
                // matching the casts above despite the local names.
                val platformResult = task.fontFamilyResolver.resolve(key, type, weight, loading)
                val typeface = if (platformResult !is TypefaceResult.Immutable) {
                    // Track results that may still change so the text can be re-measured later
                    val tracker = TypefaceDirtyTrackerLinkedList(platformResult, task.resolvedTypefaces)
                    // The new tracker links to the previous head, so resolvedTypefaces grows as a
                    // chain with the newest result first.
                    task.resolvedTypefaces = tracker
                    tracker.typeface
                } else platformResult.value as Typeface
                return typeface
            }
            1 -> {
                val state = captured as ListState
                // p1 is ignored, and p2 must be a valid index into state.items or the lookup
                // throws.
                val updateRoomIndex = p2 as Int
                val info = state.items[updateRoomIndex]
                // Pending items use the highlight colour, and all others use the primary text
                // colour.
                val isMe = if (info.pending) AppColorsLocal.local.current.textHighlight else AppColorsLocal.local.current.textPrimary
                Text("${info.name}: ${info.text}", AppTheme.textStyle(15.sp, color = isMe))
            }
            else -> {
                val colors = captured as AppColors
                // Clipping before painting keeps the surface fill inside the 24-unit rounded
                // corners of the 420 by 236 box.
                Box(Modifier.size(scaledDp(420), scaledDp(236)).clip(RoundedCornerShape(scaledDp(24))).background(colors.surface, RectangleShape))
            }
        }
        // Kind 1 and the fallback reach this line and return Unit, while kind 0 has already
        // returned its Typeface.
        return Unit
    }

}
