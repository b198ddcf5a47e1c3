/*
 * Packs many unrelated two-argument lambdas into one Function2 class: kind picks a branch in
 * invoke, target holds the captured object, and p1 and p2 are the call's arguments, cast to
 * whatever that branch expects. Branches cover flow collector context checks, composable wrappers,
 * saver validation, snapshot apply observers that queue changes or wake waiters, delimiter
 * searches, a Collator comparison and button building. A kind paired with a target of the wrong
 * type fails with ClassCastException at the branch's first cast. The secondary constructor drops
 * flags, so only kind and target affect behavior.
 */
package app.coroutine

import android.app.Activity
import android.app.RemoteAction
import android.graphics.RectF
import android.view.textclassifier.TextClassification
import android.widget.Button
import androidx.collection.MutableScatterSet
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.collection.ScatterSetWrapper
import androidx.compose.runtime.composeRuntimeError
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.snapshots.ReaderKind
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.compose.runtime.snapshots.StateObjectImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.input.pointer.PointerInputChange
import app.account.BillFailure
import app.account.ProfilesViewModel
import app.billing.BillErrorScreen
import app.detail.DetailSections
import app.fields.TextFieldModel
import app.gestures.DragSettle
import app.gestures.FlingTracker
import app.labels.LabelHolder
import app.lambdas.ChangeAction
import app.editor.PersonComposables
import app.runtime.ChangeWatcher
import app.runtime.Observation
import app.runtime.ReferenceUpdate
import app.runtime.ScatterHolder
import app.runtime.ScopeUpdate
import app.runtime.events.EventHub
import app.entry.ProfileScreens
import app.screens.SettingsScreen
import app.text.FieldComposables
import app.text.Sink
import app.text.Slot
import app.transition.TransitionContent
import app.actions.ClickListenerAdapter
import java.text.Collator
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.PersonPage
import tv.dorvonor.core.net.RtScore
import tv.dorvonor.core.play.PlayerBridge
import tv.dorvonor.core.room.RoomLambdaDispatcher
import tv.dorvonor.core.ui.RoomPanel

class SwitchFunction(@JvmField val kind: Int, @JvmField val target: Any?) : Function2<Any?, Any?, Any?> {

    /**
     * Argument order differs from the primary constructor, and flags is never stored.
     */
    constructor(target: Any?, flags: Int, kind: Int) : this(kind, target)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            // Returns the running count p1 plus one when element p2 matches the collector's
            // element under the same key, and Int.MIN_VALUE when a non-Job element differs.
            0 -> {
                val listener = target as SafeCollector<*>
                var v = p1 as Int
                val ctx = p2 as CoroutineContext.Element
                val k = ctx.key
                // Null when the collector's context has no element for this key.
                val n = listener.collectContext[k]

                if (k === Job) {
                    val children = n as Job?

                    // Walk up through scope coroutines to the job that actually emits
                    var current: Job? = ctx as Job
                    var pe: Job? = null
                    // Stops at the first job that is either the collector's job or not a
                    // ScopeCoroutine; reaching the root leaves null. Example: the emitter is a
                    // ScopeCoroutine whose parent is the collector's job, so pe becomes that job
                    // and the check passes.
                    while (current != null) {
                        if (current === children || current !is ScopeCoroutine<*>) {
                            pe = current
                            break
                        }
                        current = current.parentHandle?.parent
                    }

                    // error throws IllegalStateException with this message.
                    if (pe !== children) {
                        error("Flow invariant is violated:\n" +
                                "\t\tEmission from another coroutine is detected.\n" +
                                "\t\tChild of $pe, expected child of $children.\n" +
                                "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                                "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                    }

                    // When both jobs are null the check passes but the count is not raised, unlike
                    // the matched non-null case.
                    if (children != null) v++
                } else if (ctx !== n) {
                    v = Int.MIN_VALUE
                } else {
                    v++
                }
                return v
            }

            1 -> {
                // Kinds 1, 2, 4, 5, 7 and 14 ignore p2 and pass updateChangedFlags(1) as the
                // changed mask to the wrapped composable.
                SettingsScreen.settingsContentOf(target as Function3<*, *, *, *>, p1 as Composer, updateChangedFlags(1))
                return Unit
            }

            2 -> {
                PersonComposables.renderPersonHeader(target as PersonPage, p1 as Composer, updateChangedFlags(1))
                return Unit
            }

            3 -> {
                // Runs the wrapped saver, rejects any non-null item the scope cannot save with
                // IllegalArgumentException naming its index, and copies a non-empty result into an
                // ArrayList; an empty list returns null.
                val saver = target as Function2<SaverScope, Any?, List<Any?>>
                val scope = p1 as SaverScope
                val list = saver(scope, p2)
                for (index in 0 until list.size) {
                    val item = list[index]
                    if (item != null) {
                        require(scope.canBeSaved(item)) { "item at index $index can't be saved: $item" }
                    }
                }
                return if (!list.isEmpty()) ArrayList(list) else null
            }

            4 -> {
                DetailSections.showRating(target as RtScore, p1 as Composer, updateChangedFlags(1))
                return Unit
            }

            5 -> {
                FieldComposables.textField(target as TextFieldModel, p1 as Composer, updateChangedFlags(1))
                return Unit
            }

            // Drag callback: p1 is ignored and only the Offset delta reaches the Sink.
            6 -> {
                (target as Sink).dragBy(p2 as Offset)
                return Unit
            }

            7 -> {
                (target as Slot).render(updateChangedFlags(1), p1 as Composer)
                return Unit
            }

            8 -> {
                // Apply observer that queues each changed set in pendingChanges using
                // compare-and-set rather than a lock.
                val notifier = target as SnapshotStateObserver
                val addSet = p1 as Set<*>

                val current = notifier.pendingChanges
                while (true) {
                    val previous: Any? = current.get()
                    // The queue grows from null to one set, then to a list of sets: null then A
                    // gives A; A then B gives listOf(A, B); listOf(A, B) then C gives listOf(A, B,
                    // C). Any other stored type is an error.
                    val addValue: Collection<*> = when (previous) {
                        null -> addSet
                        is Set<*> -> listOf(previous, addSet)
                        is List<*> -> previous + listOf(addSet)
                        else -> composeRuntimeError("Unexpected notification")
                    }

                    // If compareAndSet fails while the reference still holds previous, the same
                    // swap is retried; once another thread has changed it, the outer loop re-reads
                    // and rebuilds addValue.
                    do {
                        if (current.compareAndSet(previous, addValue)) {
                            // Only when drainChanges returns true is a ChangeAction of kind 15
                            // handed to the executor.
                            if (notifier.drainChanges()) {
                                notifier.onChangedExecutor(ChangeAction(15, notifier))
                            }
                            return Unit
                        }
                    } while (current.get() === previous)
                }
            }

            9 -> {
                val holder = target as LabelHolder
                val composer = p1 as Composer
                // Kinds 9 to 11 wrap the label read in a replace group with a fixed key, so start
                // and end must stay paired around the read.
                composer.startReplaceGroup(666084174)
                val label = holder.label
                composer.endReplaceGroup()
                return label
            }

            10 -> {
                val composer = p1 as Composer
                composer.startReplaceGroup(950061013)
                val label: CharSequence? = (target as TextClassification).label
                // A null label becomes the string "null", since toString on a nullable receiver
                // returns it.
                val text = label.toString()
                composer.endReplaceGroup()
                return text
            }

            11 -> {
                val composer = p1 as Composer
                composer.startReplaceGroup(-1376593684)
                val text = (target as RemoteAction).title.toString()
                composer.endReplaceGroup()
                return text
            }

            12 -> {
                val activity = target as Activity

                // Builds a button with the p1 text kept in its own case, a minimum height of 48 dp
                // converted to pixels (density 2.0 gives 96), and p2 as the click handler through
                // a ClickListenerAdapter.
                val btn = Button(activity)
                (p1 as String).apply {
                    btn.text = this
                    btn.isAllCaps = false
                    btn.minHeight = (48 * btn.resources.displayMetrics.density).toInt()
                }
                btn.setOnClickListener(ClickListenerAdapter(p2 as () -> Unit, 0))
                return btn
            }

            13 -> {
                // Orders pairs only by their second element as a String under the Collator's
                // rules; first elements are never compared, so pairs with equal text compare as 0.
                return (target as Collator).compare(
                    (p1 as Pair<*, *>).second as String,
                    (p2 as Pair<*, *>).second as String,
                )
            }

            14 -> {
                (target as TransitionContent).render(updateChangedFlags(1), p1 as Composer)
                return Unit
            }

            15 -> {
                // The pointer change in p1 is consumed, then the drag Offset is stored in packed
                // long form in the shared Ref.
                val lastDrag = target as Ref.LongRef
                (p1 as PointerInputChange).consume()
                lastDrag.element = (p2 as Offset).packedValue
                return Unit
            }

            16 -> {
                return RoomPanel.createCallButton(target as RoomPanel, p1 as String, p2 as () -> Unit)
            }

            17 -> {
                // Each of the three type checks below is independent, so a value matching several
                // of them gets every matching treatment.
                val objectEv = target as EventHub

                if (p2 is Observation) {
                    // The released set is created on the first Observation and then kept on the
                    // hub.
                    val released = objectEv.released ?: MutableScatterSet<Observation>().also { objectEv.released = it }
                    released += p2
                    objectEv.events.add(p2)
                }
                if (p2 is ReferenceUpdate) {
                    objectEv.forget(p2)
                }
                if (p2 is ScopeUpdate) {
                    p2.release()
                }
                return Unit
            }

            18 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    throw NullPointerException()
                }
                composer.skipToGroupEnd()
                return Unit
            }

            19 -> {
                val scope = target as ScatterHolder
                val changed = p1 as Set<*>
                // Under scope.lock, runs a RoomLambdaDispatcher over every entry with the changed
                // set, then gives each current waiter one trySend and empties the list.
                synchronized(scope.lock) {
                    val dispatcher = RoomLambdaDispatcher(4, changed, scope)
                    scope.entries.forEach { dispatcher(it) }
                    scope.waiters.forEach { it.trySend(Unit) }
                    scope.waiters.clear()
                }
                return Unit
            }

            20 -> {
                val scope = target as Recomposer
                val changed = p1 as Set<*>

                // Changed objects are recorded only while the recomposer state is Idle or later; a
                // StateObjectImpl not read in composition is filtered out, and any other value is
                // kept.
                val r = synchronized(scope.stateLock) {
                    if (scope._state.value >= Recomposer.State.Idle) {
                        val unmodifiedValues = scope.snapshotInvalidations
                        // The ScatterSetWrapper path iterates the underlying scatter set directly;
                        // both paths apply the same filter.
                        if (changed is ScatterSetWrapper<*>) {
                            changed.set.forEach { value ->
                                if (value !is StateObjectImpl || value.isReadIn(ReaderKind.Composition)) {
                                    unmodifiedValues.add(value)
                                }
                            }
                        } else {
                            for (value in changed) {
                                if (value is StateObjectImpl && !value.isReadIn(ReaderKind.Composition)) {
                                    continue
                                }
                                unmodifiedValues.add(value)
                            }
                        }
                        // deriveStateLocked yields a continuation or null, and resumption happens
                        // after stateLock is released.
                        scope.deriveStateLocked()
                    } else {
                        null
                    }
                }

                r?.resume(Unit)
                return Unit
            }

            21 -> {
                val scope = target as ChangeWatcher
                val changed = p1 as Set<*>

                // With no readSet, only a change to readObject selects the channel; otherwise any
                // overlap between readSet and the changed set does. The signal is sent after the
                // lock is released, and trySend never suspends, dropping the signal if it cannot
                // be delivered.
                val r = synchronized(scope.lock) {
                    val instanceChanges = scope.readSet
                    if (instanceChanges == null) {
                        if ((changed as Iterable<Any?>).contains(scope.readObject)) scope.channel else null
                    } else {
                        if (instanceChanges.any { changed.contains(it) }) scope.channel else null
                    }
                }

                r?.trySend(Unit)
                return Unit
            }

            22 -> {
                val a = (p1 as RectF).toComposeRect()
                val b = (p2 as RectF).toComposeRect()
                // PlayerBridge kind 4 tests whether the two rectangles overlap; any other kind
                // requires the center of the first rectangle to lie inside the second.
                return when ((target as PlayerBridge).kind) {
                    4 -> a.overlaps(b)
                    else -> b.contains(a.center)
                }
            }

            23 -> {
                val sequence = p1 as CharSequence
                // Finds the first of the target chars at or after p2, case-sensitively, and
                // reports it as a match of length one, or null when none occurs.
                val index = sequence.indexOfAny(target as CharArray, p2 as Int, false)
                return if (index >= 0) Pair(index, 1) else null
            }

            24 -> {
                val strings = target as List<String>
                val charSequence = p1 as CharSequence
                val start = p2 as Int
                // Finds the earliest position at or after p2 where any target string matches; at
                // one position the first listed string wins, so ["ab", "a"] on "xab" from 0 yields
                // (1, "ab"). A single string goes straight to indexOf.
                val found: Pair<Int, String>? = run search@{
                    if (strings.size == 1) {
                        val delimiter = strings.single()
                        val index = charSequence.indexOf(delimiter, start)
                        return@search if (index >= 0) Pair(index, delimiter) else null
                    }
                    // Negative starts are clamped to 0, and the range includes length itself.
                    val indices: IntProgression = start.coerceAtLeast(0)..charSequence.length
                    if (charSequence is String) {
                        for (index in indices) {
                            val match = strings.firstOrNull {
                                it.regionMatches(0, charSequence, index, it.length, false)
                            }
                            if (match != null) return@search Pair(index, match)
                        }
                    } else {
                        for (index in indices) {
                            val match = strings.firstOrNull {
                                it.regionMatches(0, charSequence, index, it.length, false)
                            }
                            if (match != null) return@search Pair(index, match)
                        }
                    }
                    null
                }
                // The matched string is reduced to its length, giving the same (index, length)
                // shape as kind 23.
                return found?.let { Pair(it.first, it.second.length) }
            }

            25 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                // The low two bits equal to 2 mean no parameter changed, and bit 0 forces
                // execution; changed = 2 lets the composer skip the whole group.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    ProfileScreens.profileEditor(target as ProfilesViewModel, composer, 8)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            26 -> {
                val o = target as FlingTracker
                val fromValue = p1 as Float
                val to = p2 as Float
                // Launches DragSettle with the start and end values in the tracker's scope and
                // returns true without waiting for it.
                o.coroutineScope.launch(block = DragSettle(o, fromValue, to, null))
                return true
            }

            else -> {
                // Every kind not listed above, including negatives and values past 26, lands here
                // and requires a BillFailure target.
                BillErrorScreen.showErrorDetails(target as BillFailure, p1 as Composer, updateChangedFlags(9))
                return Unit
            }
        }
    }
}
