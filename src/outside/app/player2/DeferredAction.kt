/*
 * Runs a small zero-argument action chosen by kind, casting first and second to whatever that kind
 * expects. A mismatched kind and value pair fails with a ClassCastException only when invoke runs.
 * The kinds cover a text-field magnifier position, unregistering watchers and listeners, room
 * socket tasks, profile, browse and account view-model updates, and modifier-node helpers. Any
 * kind without its own branch presents second as screen items on first as a ScreenHost. Kind 4 and
 * kinds 5 to 10 return a computed or delegated result; the rest return Unit.
 */
package app.player2

import androidx.collection.ScatterSet
import androidx.compose.foundation.BackgroundNode
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.unit.IntSize
import app.account.AccountStatusError
import app.account.AccountStatusIdle
import app.player.AccountViewModel
import app.account.BrowseViewModel
import app.account.CriteriaCallback
import app.account.PickCriteria
import app.account.ProfilesViewModel
import app.player.ScreenHost
import app.player.ScreenItems
import app.player.present
import app.state.snapshotOf
import app.sync.PendingWork
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import nestedscroll.NestedScrollBinding
import org.json.JSONObject
import tv.dorvonor.core.net.Avatar
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.Rail
import tv.dorvonor.core.play.EpisodeChoice
import tv.dorvonor.core.play.Watched
import tv.dorvonor.core.room.ChatStore
import tv.dorvonor.core.room.RoomSession
import tv.dorvonor.core.room.RoomSocket

// What stays out of this file: the library kinds, the core glue and those over parts no file
// defines; kinds 0-3, 15-17, 20 and 21 are in src/main/java/app/player2/DeferredAction.kt (see the README).

/**
 * Runs one of several small actions, chosen by [kind], on the two captured values.
 */
class DeferredAction(val kind: Int, val first: Any?, val second: Any?) : () -> Any? {
    constructor(second: Any?, first: MutableState<*>, kind: Int) : this(kind, first, second)

    constructor(scope: CoroutineScope, block: suspend () -> Unit) : this(3, scope, block)

    override fun invoke(): Any? {
        when (kind) {
            // Finds where a selection magnifier should centre while a handle is dragged. It
            // returns Offset.Unspecified when there is no drag, no text, no dragged handle or no
            // layout, or when the drag is too far from the line. Example: a line spans x 10 to
            // 200, the drag is at x 260 and the magnifier is 100 wide. centerX clamps to 200, the
            // gap of 60 exceeds 50, so it hides.
            4 -> {
                val magnifierSize = (first as MutableState<IntSize>).value
                val manager = second as TextFieldSelectionManager
                val dragPosition = manager.currentDragPosition ?: return Offset.Unspecified
                val transformedText = manager.transformedText
                if (transformedText == null || transformedText.text.isEmpty()) return Offset.Unspecified
                // The cursor and the start handle both follow selection.start; only the end handle
                // follows selection.end.
                val rawOffset = when (manager.draggingHandle) {
                    null -> return Offset.Unspecified
                    Handle.Cursor, Handle.SelectionStart -> manager.value.selection.start
                    Handle.SelectionEnd -> manager.value.selection.end
                }
                val layoutResult = manager.state?.layoutResult ?: return Offset.Unspecified
                val text = manager.state?.textDelegate?.text ?: return Offset.Unspecified
                // The selection offset is in original text. Mapping it to transformed text and
                // clamping it to the laid-out text length keeps getLineForOffset within range.
                val textOffset = manager.offsetMapping.originalToTransformed(rawOffset).coerceIn(0, text.length)
                val dragX = layoutResult.translateDecorationToInnerCoordinates(dragPosition).x
                val result = layoutResult.value
                val multiParagraph = result.multiParagraph
                val line = multiParagraph.getLineForOffset(textOffset)
                val lineLeft = result.getLineLeft(line)
                val lineRight = result.getLineRight(line)
                // Using min and max keeps the clamp valid whichever of the two line bounds is
                // larger.
                val centerX = dragX.coerceIn(min(lineLeft, lineRight), max(lineLeft, lineRight))
                // Hide the magnifier once the drag moves too far past the end of the line.
                if (magnifierSize != IntSize.Zero && abs(dragX - centerX) > magnifierSize.width / 2) {
                    return Offset.Unspecified
                }
                val top = multiParagraph.getLineTop(line)
                // Vertical centre is the midpoint of the line's top and bottom, for example top 40
                // and bottom 60 give 50.
                val centerY = (multiParagraph.getLineBottom(line) - top) / 2 + top
                return Offset(centerX, centerY)
            }
            // Kinds 5 to 10 pass both values to static helpers on core types and return whatever
            // those helpers return.
            5 -> return Watched.unwatch(first as Watched, second as (Any?) -> Unit)
            6 -> return ChatStore.unwatch(first as ChatStore, second as (Any?) -> Unit)
            7 -> return RoomSession.attach(first as RoomSocket, second as RoomSession)
            8 -> return RoomSocket.unwatchSource(first as RoomSocket, second as (Any?) -> Unit)
            9 -> return RoomSocket.removeListener(
                first as CopyOnWriteArrayList<(Any?) -> Unit>,
                second as (Any?) -> Unit,
            )
            10 -> return RoomSocket.sendTask(first as RoomSocket, second as JSONObject)
            11 -> {
                // The callback runs only when the pending counter reads zero at this moment; any
                // nonzero count skips it, with no retry from here.
                if ((first as PendingWork).pending.get() == 0) (second as () -> Unit)()
            }
            12 -> {
                val set = first as ScatterSet<Any?>
                val consumer = second as NestedScrollBinding
                // Each element of the scatter set is handed to the binding's add, in whatever
                // order the set iterates.
                set.forEach { element ->
                    consumer.add(element)
                }
            }
            13 -> {
                val node = first as BackgroundNode
                val scope = second as ContentDrawScope
                // Builds the outline from the draw scope's current size and layout direction, with
                // the scope itself serving as the density. The result is stored on the node's
                // tmpOutline.
                node.tmpOutline = node.shape.createOutline(scope.size, scope.layoutDirection, scope)
            }
            14 -> {
                (first as Ref.ObjectRef<Any?>).element =
                    (second as CompositionLocalConsumerModifierNode).currentValueOf(LocalPinnableContainer)
            }
            18 -> {
                val viewModel = second as ProfilesViewModel
                (first as (Any?) -> Unit)(snapshotOf(viewModel.entries).values)
            }
            19 -> (first as ProfilesViewModel).profileImagesSync(second as Profile)
            22 -> (first as BrowseViewModel).selectRail(second as Rail)
            23 -> {
                val account = second as AccountViewModel
                (first as MutableState<Any?>).value = null
                val status = account.session.status
                if (status.value is AccountStatusError) {
                    status.value = AccountStatusIdle()
                }
            }
            24 -> {
                val criteria = second as PickCriteria
                (first as CriteriaCallback).update(
                    criteria.copy(type = if (criteria.type == "movie") "series" else "movie"),
                )
            }
            else -> present(first as ScreenHost, ScreenItems(second as List<*>))
        }
        return Unit
    }
}
