/*
 * Packs many unrelated zero-argument tasks into one class: kind picks a branch, and first, second
 * and third are cast to the types that branch needs. A caller must pass slot values of matching
 * types, or the casts throw ClassCastException. Some branches run an effect and return Unit, while
 * others return a built object such as an item provider, a translated rectangle, a screen state, a
 * trace result or an API call's result. Several branches work on Compose runtime and foundation
 * internals, reading or swapping node, composer and slot-writer state in place.
 */
package app.screens

import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.foundation.gestures.UpdatableAnimationState
import androidx.compose.foundation.internal.throwIllegalStateException
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.layout.NearestRangeKeyIndexMap
import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.runtime.Anchor
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MovableContentStateReference
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SlotReader
import androidx.compose.runtime.SlotWriter
import androidx.compose.runtime.State
import androidx.compose.runtime.changelist.ChangeList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize
import app.account.DeviceSettingsViewModel
import app.account.MediaScreenState
import app.account.SocialViewModel
import app.data.BackendClient
import app.data.ProfileRepository
import app.actions.RoomChatController
import app.nav.ScreenTarget
import app.player.AccountTask
import app.player.AccountViewModel
import app.player.OpenProfileState
import app.player.PinProfileState
import app.player.ProfileState2
import app.sync.CounterHolder
import app.sync.ReleaseHandle
import app.text.FontResultNode
import app.trace.OperationTraceContext
import app.trace.TraceFrame
import app.trace.TraceResult
import app.trace.buildTrace
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import tv.dorvonor.core.net.AccountSettingsApi
import tv.dorvonor.core.net.Device
import tv.dorvonor.core.net.LookPatch
import tv.dorvonor.core.net.PlayerOptions
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.PublicProfile
import tv.dorvonor.core.play.PlayerHost
import tv.dorvonor.core.room.RoomSocket

// Merged lambda implementations for screen composition.

class TaskLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : () -> Any? {

    /**
     * Builds a kind 13 task. The composer, change list and reader fill the first, second and third
     * slots.
     */
    constructor(
        composer: ComposerImpl,
        changeList: ChangeList,
        reader: SlotReader,
        reference: MovableContentStateReference,
    ) : this(composer, changeList, reader, 13)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val profile = third as PublicProfile
                (first as SocialViewModel).sendFriendRequest(profile, (second as LinkedHashMap<String, String>).getValue(profile.userId))
                Unit
            }
            1 -> {
                (first as DeviceSettingsViewModel).setPlayerOptions((second as PlayerOptions.Values).copy(third as String))
                Unit
            }
            2 -> {
                val intervalContent = (first as State<*>).value as LazyListIntervalContent
                val state = second as LazyListState
                // The key index map covers only the state's nearest range, so key lookups are
                // limited to items near the current scroll position.
                val keyIndexMap = NearestRangeKeyIndexMap(state.nearestRange, intervalContent)
                LazyListItemProviderImpl(state, intervalContent, third as LazyItemScope, keyIndexMap)
            }
            3 -> {
                (first as ReleaseHandle).release()
                val counter = (second as CounterHolder).counter
                val expected = (third as Ref.IntRef).element
                var current: Int
                // Decrement only while the 4-bit tag stored in bits 27..30 still matches.
                do {
                    // If the tag does not match, the CAS writes back the same value, so the loop
                    // ends with nothing changed. A failed CAS means another thread changed the
                    // counter, and the loop reads it again. Example: current 0x18000005 has tag 3;
                    // with expected 3 it becomes 0x18000004.
                    current = counter.get()
                } while (!counter.compareAndSet(current, if (((current ushr 27) and 0xf) == expected) current - 1 else current))
                Unit
            }
            4 -> {
                val node = first as BringIntoViewResponderNode
                // Returns null when no rectangle can be worked out, and then the branch returns
                // null too.
                val localRect = BringIntoViewResponderNode.localRectOf(node, second as LayoutCoordinates, third as () -> Rect?)
                if (localRect != null) {
                    val responder = node.responder
                    // A zero viewport means the responder has not been placed yet, so a relocation
                    // offset could not be computed from it.
                    if (responder.viewportSize == IntSize.Zero) {
                        throwIllegalStateException("Expected BringIntoViewRequester to not be used before parents are placed.")
                    }
                    // The rectangle is moved by the negative of the responder's relocation offset,
                    // giving where it will sit once the responder has scrolled it into view.
                    localRect.translate(-responder.relocationOffset(localRect, responder.viewportSize, Offset.Zero))
                } else {
                    null
                }
            }
            5 -> {
                val host = first as ProfileState2
                // The store is reset to the route before the callback runs, so the callback sees
                // the new route.
                host.store.reset((second as ScreenTarget).route)
                (third as () -> Unit).invoke()
                Unit
            }
            6 -> {
                val host = first as ProfileState2
                // The screen state starts loading as soon as it is built and is returned to the
                // caller.
                MediaScreenState(host.services.backend as BackendClient, host.profile.id, second as String, third as String, host.options).also { it.load() }
            }
            7 -> (first as ProfileRepository).api.setLook(second as String, third as LookPatch)
            8 -> (first as ProfileRepository).api.renameProfile(second as Profile, third as String)
            9 -> (first as RoomChatController).client.rooms.open(second as String, third as String)
            10 -> ((first as FontResultNode).payload as AccountSettingsApi).renameDevice(second as String, third as String)
            11 -> {
                (first as PlayerHost).chromeShown((second as State<*>).value as Boolean, (third as State<*>).value as String? != null)
                Unit
            }
            12 -> RoomSocket.onClosed(first as Ref.ObjectRef<*>, second as () -> Unit, third as RoomSocket)
            13 -> {
                val composer = first as ComposerImpl
                // The writer's change list, the composer's reader, node count overrides and
                // provider updates are swapped out for the inner block. Each is restored in a
                // finally block, innermost first, so they return to their saved values however the
                // block exits.
                val writer = composer.changeListWriter
                val savedChangeList = writer.changeList
                try {
                    writer.changeList = second as ChangeList
                    val savedReader = composer.reader
                    val savedNodeCountOverrides = composer.nodeCountOverrides
                    val savedProviderUpdates = composer.providerUpdates
                    composer.nodeCountOverrides = null
                    composer.providerUpdates = null
                    try {
                        composer.reader = third as SlotReader
                        val savedImplicitRootStart = writer.implicitRootStart
                        try {
                            writer.implicitRootStart = false
                            throw NullPointerException()
                        } finally {
                            writer.implicitRootStart = savedImplicitRootStart
                        }
                    } finally {
                        composer.reader = savedReader
                        composer.nodeCountOverrides = savedNodeCountOverrides
                        composer.providerUpdates = savedProviderUpdates
                    }
                } finally {
                    writer.changeList = savedChangeList
                }
            }
            14 -> {
                val node = first as ContentInViewNode
                val queue = node.bringIntoViewRequests
                // Requests are handled from the newest end. Any request that has no bounds, or
                // whose bounds are fully visible, is resumed. The first request still not fully
                // visible stops the loop and is kept.
                while (queue.requests.isNotEmpty()) {
                    val bounds = queue.requests.last().currentBounds()
                    // A request without bounds is resumed right away.
                    if (bounds != null && !node.isMaxVisible(bounds)) {
                        break
                    }
                    queue.requests.removeAt(queue.requests.lastIndex).continuation.resume(Unit)
                }
                // Once the focused child's bounds are fully visible, the node stops tracking it.
                if (node.trackingFocusedChild) {
                    val focusedBounds = node.focusedBoundsProvider()
                    if (focusedBounds != null && node.isMaxVisible(focusedBounds)) {
                        node.trackingFocusedChild = false
                    }
                }
                (second as UpdatableAnimationState).value = ContentInViewNode.calculateScrollDelta(node, third as BringIntoViewSpec, 0L)
                Unit
            }
            15 -> {
                val anchor = first as Anchor?
                val writer = second as SlotWriter
                val context = third as OperationTraceContext
                if (anchor != null) {
                    // Moves the writer forward to the anchor's group, so the trace starts there.
                    // With no anchor, the trace starts at the writer's current group.
                    writer.advanceBy(writer.anchorIndex(anchor) - writer.currentGroup)
                }
                val writerFrames = buildTrace(writer, null, writer.currentGroup, null)
                // Null when the writer trace has no frames; the context frames are then used
                // unchanged.
                val groupOffset = writerFrames.lastOrNull()?.groupOffset
                var contextFrames = context.framesFor(groupOffset)
                if (groupOffset != null && contextFrames.isNotEmpty()) {
                    val head = contextFrames.first()
                    val rest = contextFrames.drop(1)
                    // The first context frame takes the group offset of the writer trace.
                    contextFrames = listOf(TraceFrame(head.id, head.source, groupOffset)) + rest
                }
                // Writer frames come first in the result, followed by the adjusted context frames
                // and the context's extra data.
                TraceResult(writerFrames + contextFrames, context.extra())
            }
            16 -> {
                val viewModel = first as AccountViewModel
                val profile = second as Profile
                val list = third as List<*>
                // Any earlier error is cleared before the new screen state is shown.
                viewModel.setError(null)
                // A PIN-protected profile opens straight away only if it is already the unlocked
                // profile; otherwise the PIN screen is shown first.
                val state = if (profile.pinEnabled && viewModel.unlockedProfileId != profile.id) {
                    PinProfileState(profile, list)
                } else {
                    OpenProfileState(profile, list)
                }
                viewModel.screenState.value = state
                Unit
            }
            else -> {
                val device = first as Device
                val viewModel = second as AccountViewModel
                val selected = third as MutableState<String?>
                // The first press only selects the device. A second press on the same device
                // launches an AccountTask of kind 2 for it and leaves the selection in place.
                val isSelected = selected.value == device.id
                val id = device.id
                if (isSelected) {
                    AccountViewModel.launchTask(viewModel, AccountTask(viewModel, id, null, 2))
                } else {
                    selected.value = id
                }
                Unit
            }
        }
    }

}
