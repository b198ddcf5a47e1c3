/*
 * A Callback1 that keeps four captured values and a case index, and whose invoke runs one of
 * eleven behaviours (indexes 0 to 9, plus a fallback for any other index) on them and on the
 * argument. Each case casts the captured slots and the argument to the types it expects, so
 * whoever builds an instance must pair the index with matching values, or a ClassCastException is
 * thrown. The cases change a library filter and move focus, sum item extents, react to focus
 * changes, add episode rows to a lazy row, start a text input session, seek the player from a tap,
 * advance transition animations each frame, send a JSON body, step scroll animations, and navigate
 * to a new entry. State is shared with the caller only through the Ref holders and mutable states
 * passed in as captured values.
 */
package app.screens

import animation.AnimationClock
import animation.AnimationScale
import animation.AnimationScope
import animation.TransitionAnimation
import app.browse.DispatchLambda
import app.browse.ListElementAccessor
import app.collections.IndexedAction
import app.coroutine2.CoroutineScopeHolder
import app.detail.EpisodeRowLambda
import app.editor.ActionHandler
import app.model.Kind
import app.player.ProfileState2
import app.saveable.LambdaDispatch
import app.tasks2.DisposeResult
import app.tasks2.TextStateHolder
import app.ui.compose.ComposableRowHolder
import app.ui2.ProfileStateEntry
import callbacks.Action
import callbacks.Callback1
import app.account.FilterSet
import app.account.LibrarySort
import app.account.MediaScreenState
import app.account.ProfileSearchViewModel
import editing.FieldValue
import geometry.PointerOffset
import gestures.Axis
import gestures.DeltaChecks
import gestures.ScrollAnchor
import gestures.ScrollPolicy
import input.ImeConfig
import input.TextInputService
import input.TextInputSession
import input.TextValue
import java.util.ArrayList
import keyboard.SoftKeyboard
import keyboard.SoftKeyboardImpl
import kotlin.jvm.internal.Ref
import layout.LazyItemScope
import lazy.LazyRowScope
import lazy.ScrollConsumer
import org.json.JSONObject
import placement.Coordinates
import placement.NodeCoordinates
import scroll.StopCondition
import snapshots.StateMap
import state.MutableState2
import state.State
import theme.AppColors
import tv.dorvonor.core.call.CallEngine
import tv.dorvonor.core.net.Season
import tv.dorvonor.core.net.Title
import tv.dorvonor.core.play.PlayerHost
import tv.dorvonor.core.play.PlayerUi
import ui.focus.FocusFallback
import ui.focus.FocusStatus
import ui.focus.FocusStatusImpl

/**
 * Shared callback body; [caseIndex] selects which behaviour runs on the captured values.
 */
class DispatchingLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val caseIndex: Int
) : Callback1 {
    /**
     * Most cases return Unit; case 4 returns a DisposeResult and case 7 returns whatever
     * CallEngine.sendBody returns.
     */
    override fun invoke(value: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val viewModel = first as ProfileSearchViewModel
                val sort = second as LibrarySort
                val fallback = third as FocusFallback
                val map = fourth as Map<LibrarySort, *>
                val text = value as String
                val filtersState = viewModel.filters
                val filters = filtersState.value as FilterSet
                val ordinal = sort.ordinal
                val watched: String?; val type: String?; val genre: String?; val sortName: String?; val year: String?; val flag: Int
                // The sort's ordinal picks the single filter field that takes the typed text, and
                // every other field becomes null: 0 sets type, 1 genre, 2 year, 3 watched, 4
                // sortName, and any other ordinal throws NoWhenBranchMatchedException. For
                // example, ordinal 2 with text "2019" gives year "2019" with the other four fields
                // null. Each branch also passes its own flag to FilterSet.copy.
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                if (ordinal != 4) {
                                    throw NoWhenBranchMatchedException()
                                } else {
                                    watched = null; year = null; genre = null; type = null; flag = 15; sortName = text
                                }
                            } else {
                                watched = text; year = null; genre = null; type = null; flag = 23; sortName = null
                            }
                        } else {
                            year = text; watched = null; genre = null; type = null; flag = 27; sortName = null
                        }
                    } else {
                        genre = text; watched = null; year = null; type = null; flag = 29; sortName = null
                    }
                } else {
                    type = text; watched = null; year = null; genre = null; flag = 30; sortName = null
                }
                filtersState.value = FilterSet.copy(filters, type, genre, year, watched, sortName, flag)
                // The selected index is cleared whenever a filter changes.
                viewModel.selectedIndex.value = null
                // runCatching swallows any failure from the map lookup, which throws if the sort
                // has no entry, and from the focus request, so the filter update above always
                // stands.
                runCatching {
                    // TYPE uses the fallback captured on its own, and every other sort looks its
                    // fallback up in the map.
                    val focusFallback = if (sort != LibrarySort.TYPE) map.getValue(sort) as FocusFallback else fallback
                    FocusFallback.request(focusFallback)
                }
                return Unit
            }
            1 -> {
                val out = first as MutableList<Any?>?
                val counter = second as Ref.IntRef
                val list = third as List<*>
                val orientation = fourth as IndexedAction
                val measured = value as LazyItemScope
                // When sizes is null, count is 0, so total stays 0 and a 0 is still added to out.
                val sizes = measured.sizes; val count = if (sizes != null) sizes.count() else 0
                var total = 0

                // Each packed size holds the width in the high and the height in the low 32 bits.
                for (i in 0 until count) {
                    // A vertical orientation sums the low 32 bits and any other orientation sums
                    // the high 32 bits. For example, a packed value of 0x00000064_00000032 adds 50
                    // vertically and 100 horizontally.
                    val axis = orientation.orientation; var size = 0L
                    val extent = if (axis == Axis.Vertical) {
                        val current = measured.sizes
                        size = if (current != null) current.sizeAt(i) else 0L
                        0xFFFFFFFFL and size
                    } else {
                        val current = measured.sizes
                        size = if (current != null) current.sizeAt(i) else 0L
                        size shr 32
                    }
                    total += extent.toInt()
                }
                // When out is null, the computed total is discarded.
                if (out != null) {
                    out.add(total)
                }
                // The counter goes up by one on each call unless it already equals list.size.
                if (counter.element != list.size) {
                    counter.element = counter.element + 1
                }
                return Unit
            }
            2 -> {
                val callback = first as Callback1; val onDone = second as SoftKeyboard?
                val loading = third as MutableState2; val flagState = fourth as MutableState2; val event = value as FocusStatus
                val result = event as FocusStatusImpl
                // The focus flag goes both into the loading state and to the callback before the
                // loss-of-focus handling runs.
                loading.value = result.hasFocus(); callback.invoke(result.hasFocus())
                if (!result.hasFocus()) {
                    flagState.value = false
                    // The keyboard is optional, so a focus loss without one only resets flagState.
                    if (onDone != null) {
                        (onDone as SoftKeyboardImpl).dismiss()
                    }
                }
                return Unit
            }
            3 -> {
                val state = first as MediaScreenState; val title = second as Title; val profileState = third as ProfileState2
                val colors = fourth as AppColors; val scope = value as LazyRowScope; val seasons = title.seasons.iterator()
                var found: Season? = null

                // First season whose number matches the selected one.
                while (seasons.hasNext()) {
                    val candidate = seasons.next()
                    val season = candidate.season
                    // The selected page is read on every iteration, and when it is null no season
                    // matches.
                    val selected = state.pageState.value as Int?
                    if (selected != null && season == selected) {
                        found = candidate
                        break
                    }
                }
                // When no season matches, episodes is empty and the row gets zero items.
                val episodes = found?.episodes ?: emptyList()
                val lambda = LambdaDispatch(2)
                val size = episodes.size
                // The key provider, the type provider and the row content all wrap the same
                // episodes list, so the item count, the keys and the rows stay aligned.
                val keyFor = DispatchLambda(6, lambda, episodes)
                val typeFor = ListElementAccessor(5, episodes)
                val row = EpisodeRowLambda(episodes, profileState, state, title, colors, 0)
                scope.items(size, keyFor, typeFor, ComposableRowHolder(802480018, true, row))
                return Unit
            }
            4 -> {
                val tasks = first as TextStateHolder; val actionState = second as TextInputService
                val handler = third as TextValue; val menu = fourth as ImeConfig
                // When the field is not focused, no session is started, but a DisposeResult is
                // still returned.
                if (tasks.hasFocus()) {
                    val processor = tasks.editProcessor; val onValueChange = tasks.onValueChange
                    // sessionRef is handed to ActionHandler while it is still empty and is filled
                    // only after the session exists. This lets edits that arrive later reach the
                    // session created below.
                    val onImeAction = tasks.onImeAction; val sessionRef = Ref.ObjectRef<TextInputSession?>()
                    val onEdit = ActionHandler(processor, onValueChange, sessionRef, 7); val platform = actionState.platform
                    platform.startInput(handler, menu, onEdit, onImeAction)
                    val session = TextInputSession(actionState, platform)
                    // The new session becomes the service's current one and is also stored on the
                    // holder.
                    actionState.currentSession.set(session)
                    sessionRef.element = session
                    tasks.inputSession = session
                }
                return DisposeResult()
            }
            5 -> {
                // Example: a tap at x = 150 on a node 300 wide with a duration of 60000 ms seeks
                // to 30000. The x value is read as float bits from the high half of the packed
                // offset, while the width is read as an integer from the high half of the measured
                // size.
                val host = first as PlayerHost; val seekState = second as Coordinates
                val ui = third as PlayerUi; val done = fourth as Action
                // The tap's x position as a share of the measured width, scaled to the duration.
                host.seekTo(
                    (Float.fromBits(((value as PointerOffset).packed shr 32).toInt())
                            / ((seekState as NodeCoordinates).measuredSize shr 32).toInt() * ui.durationMs).toLong()
                )
                // done runs only after seekTo has been called.
                done.invoke()
                return Unit
            }
            6 -> {
                val state = first as MutableState2; val current = second as AnimationClock
                val speed = third as Ref.FloatRef; val scope = fourth as CoroutineScopeHolder
                val now = value as Long
                val stateValue = state.value as State?
                val playTime = if (stateValue != null) (stateValue.value as Number).toLong() else now
                val start = current.startTimeNanos; val animations = current.animations
                var i = 0
                // The clock restarts when the start time is still unset (Long.MIN_VALUE) or the
                // animation scale has changed. Every animation is then flagged to rebase its own
                // start offset on the next tick.
                if (start == Long.MIN_VALUE || speed.element != AnimationScale.of(scope.context())) {
                    current.startTimeNanos = now
                    val items = animations.content
                    val count = animations.size

                    for (index in 0 until count) {
                        (items[index] as TransitionAnimation).resetStart = true
                    }
                    speed.element = AnimationScale.of(scope.context())
                }
                val scale = speed.element
                if (scale == 0.0f) {
                    // Without animation every value jumps straight to its target.
                    val items = animations.content
                    val count = animations.size

                    while (i < count) {
                        val animation = items[i] as TransitionAnimation
                        val target = animation.animation.targetValue
                        animation.valueState.value = target
                        animation.resetStart = true
                        i++
                    }
                } else {
                    // Real time is divided by the scale. For example, 200,000,000 ns at scale 2
                    // gives an elapsed time of 100,000,000 ns.
                    val elapsed = ((playTime - current.startTimeNanos) / scale).toLong()
                    val items = animations.content
                    val count = animations.size; var finished = true
                    for (index in 0 until count) {
                        val animation = items[index] as TransitionAnimation
                        if (!animation.isFinished) {
                            animation.parent.isPending.value = false
                            // The first tick after a reset records the current elapsed time as the
                            // start offset, so the animation's own offset begins at 0.
                            if (animation.resetStart) {
                                animation.resetStart = false
                                animation.startOffset = elapsed
                            }
                            val offset = elapsed - animation.startOffset; val next = animation.animation.valueAt(offset)
                            animation.valueState.value = next
                            animation.isFinished = animation.animation.isFinishedAt(offset)
                        }
                        // finished stays true only when every animation has finished, and
                        // isRunning is set to its opposite.
                        if (!animation.isFinished) {
                            finished = false
                        }
                    }
                    current.isRunning.value = !finished
                }
                return Unit
            }
            7 -> {
                // All four captured values and the JSON object are passed straight to
                // CallEngine.sendBody.
                return CallEngine.sendBody(
                    first as CallEngine, second as String, third as String,
                    fourth as String, value as JSONObject
                )
            }
            8 -> {
                val prev = first as Ref.FloatRef; val damper = second as ScrollConsumer
                val next = third as Ref.FloatRef
                val animation = value as AnimationScope
                // delta is the change since the previous frame. prev is updated to the current
                // value whether or not the damper consumes the whole delta.
                val delta = (animation.valueState.value as Number).toFloat() - prev.element
                val eased = damper.consume(delta)
                prev.element = (animation.valueState.value as Number).toFloat()
                // next receives the current velocity, converted back to a float.
                next.element = (animation.converter.toValue.invoke(animation.velocityVector) as Number).toFloat()
                // The animation is cancelled when the damper leaves more than 0.5 of the step
                // unconsumed. For example, a delta of 10 with 4 consumed leaves 6 and cancels.
                if (Math.abs(delta - eased) > 0.5f) {
                    animation.cancelAnimation()
                }
                return Unit
            }
            9 -> {
                val prev = first as Ref.FloatRef; val policy = second as ScrollPolicy
                val anchor = third as ScrollAnchor; val onMove = fourth as StopCondition
                val animation = value as AnimationScope
                val delta = (animation.valueState.value as Number).toFloat() - prev.element
                if (!DeltaChecks.isNearZero(delta)) {
                    // Stop once part of the step can no longer be consumed.
                    if (!DeltaChecks.isNearZero(delta - policy.consume(anchor, delta))) {
                        animation.cancelAnimation()
                        return Unit
                    }
                    // prev moves forward only by a step that was fully consumed, so it tracks the
                    // position the policy has actually reached.
                    prev.element = prev.element + delta
                }
                // The stop condition is checked on every frame, including frames whose delta is
                // near zero, using the accumulated position.
                if (onMove.invoke(prev.element) as Boolean) {
                    animation.cancelAnimation()
                }
                return Unit
            }
            else -> {
                val key = first as String; val state = second as ProfileState2
                val text = third as String; val sink = fourth as FieldValue
                val newValue = value as String
                // An unchanged value does nothing. Otherwise the navigator moves to a Kind built
                // from text and the new value.
                if (newValue != key) {
                    state.navigator.navigate(Kind(text, newValue))
                    // The entry state is stored after navigate, so it is keyed by the id of the
                    // entry just navigated to.
                    val navigator = state.navigator
                    (navigator.entryStates as StateMap).put(navigator.currentEntry().id, ProfileStateEntry(sink))
                }
                return Unit
            }
        }
    }

    /**
     * This constructor fixes the case index at 1, discards ignoredIndex, and places the list,
     * counter, item list and orientation in the four slots that case 1 reads.
     */
    constructor(first: ArrayList<*>?, second: Ref.IntRef, third: List<*>, ignoredIndex: Int, fourth: IndexedAction) : this(first, second, third, fourth, 1)
}
