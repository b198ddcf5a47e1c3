/*
 * Runs one of seven actions on the value it is invoked with, chosen by kind. The actions are:
 * semantics setup for a clickable item, page selection, list measuring and placing, search and
 * playback result handlers, pruning stale observed keys, and scroll-clamped placement. Each uses
 * first, second and the Int field as bound arguments. Inside invoke, the parameter value shadows
 * the Int field, so this.value is the bound number and value is the argument. The secondary
 * constructors fix kinds 0, 3 and 2; the other kinds come only through the primary constructor.
 */
package app.ui

import app.account.MediaScreenState
import app.browse.ActionCallback
import app.plans.removeByValue
import app.plans.removeValue
import app.tasks2.Insets
import app.tasks2.KeyMatcher
import app.tasks2.Session
import axis.IndexedAction
import base.Outcome
import collection.ScatterSet
import gestures.TrackGroup
import layout.LayoutSpec
import layout.ListPlacer
import runtime.DerivedValue
import runtime.MutableState
import runtime.ScopeChange
import runtime.ScopeHolder
import runtime.ScopedKey
import semantics.SemanticsHelper
import semantics.SemanticsScope
import tv.dorvonor.core.net.SearchQuery
import tv.dorvonor.core.play.PlayGate
import tv.dorvonor.core.play.PlayerActivity

/**
 * The types of first and second change with kind, so each cast in invoke must match what the
 * constructor stored.
 */
class MultiAction(
    @JvmField val first: Any?,
    @JvmField val value: Int,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {
    constructor(value: Int, first: String?, second: Function0<*>?) :
        this(first = first, value = value, second = second, kind = 0)

    constructor(value: Int, first: String, second: SearchQuery) :
        this(first = first, value = value, second = second, kind = 3)

    constructor(first: Session, second: LayoutSpec, value: Int) :
        this(first = first, value = value, second = second, kind = 2)

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val label = first as String?
                val onClick = second as Function0<*>?
                val scope = value as SemanticsScope
                // The role is set from the bound Int every time. The content description is set
                // only when the label is non-null. The click handler is wrapped in
                // ActionCallback(2, ...) and receives the label even when that label is null.
                SemanticsHelper.setRole(scope, this.value)
                if (label != null) {
                    SemanticsHelper.setContentDescription(scope, label)
                }
                if (onClick != null) {
                    SemanticsHelper.setOnClick(scope, label, ActionCallback(2, onClick))
                }
                Unit
            }
            1 -> {
                val state = first as MediaScreenState
                // The flag is always stored, but the page index is written only on selection. A
                // deselect therefore leaves pageState at its last page.
                val prev = second as MutableState
                val selected = value as Boolean
                prev.value = selected
                if (selected) {
                    state.pageState.value = this.value
                }
                Unit
            }
            2 -> {
                val self = first as Session
                val orientation = second as LayoutSpec
                val colsPerRow = value as ListPlacer
                // The measure uses the session's count and density, plus its insets, which are
                // null when the provider gives none. After measuring along the vertical axis, the
                // item is placed at the negated, rounded maxValue; for example, 12.6 gives -13.
                val rowCount = self.count
                val reverseScrolling = self.scroll
                val density = self.density
                val insetsValue = self.provider.invoke() as Insets?
                val span = KeyMatcher.createMeasure(colsPerRow, rowCount, density, if (insetsValue != null) insetsValue.value else null, false, orientation.reverse)
                reverseScrolling.measure(IndexedAction.Vertical, span, this.value, orientation.offset)
                ListPlacer.placeItem(colsPerRow, orientation, 0, Math.round(-reverseScrolling.maxValue.value()))
                Unit
            }
            // Kinds 3 and 4 pass the bound Int first to the handler and return whatever it
            // returns, unlike the other kinds, which return Unit.
            3 -> {
                val searchApiClient = second as SearchQuery
                val query = first as String
                SearchQuery.handleFetchResult(this.value, searchApiClient, query, value as Outcome)
            }
            4 -> {
                val handleClick = first as PlayerActivity
                val scheme = second as PlayGate.Token
                PlayerActivity.onFollowFailed(this.value, handleClick, scheme, value as Throwable)
            }
            5 -> {
                val ownerRemovals = first as ScopedKey
                val keys = second as ScatterSet
                val change = value as ScopeChange
                val current = ownerRemovals.version
                val token = this.value
                // Pruning runs only when three things hold: the bound token equals the key's
                // version, the set is the one the key holds, and the change is a ScopeHolder.
                // Otherwise nothing is touched.
                if (current == token && keys == ownerRemovals.set && change is ScopeHolder) {
                    // Walks the metadata words eight slots at a time and drops every
                    // full slot whose token differs from the current one.
                    val metadata = keys.metadata
                    // The last group is metadata.size - 2. With fewer than two words the loop is
                    // skipped.
                    val lastGroup = metadata.size - 2
                    if (lastGroup >= 0) {
                        var group = 0
                        while (true) {
                            var word = metadata[group]
                            // A group is entered only when this mask test differs from the
                            // constant. Otherwise its slots are passed over as a whole.
                            if (((word.inv() shl 7) and word and -9187201950435737472L) != -9187201950435737472L) {
                                // Groups before the last give 8 slots, and the last gives 7, which
                                // then ends the loop. With lastGroup 2, groups 0 and 1 scan 8
                                // slots each and group 2 scans 7.
                                val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    // The low byte is read here, and the word shifts right by 8
                                    // afterwards to bring up the next slot.
                                    if ((0xffL and word) < 128L) {
                                        // The index is group times eight plus slot; for example,
                                        // group 2, slot 3 is 19.
                                        val index = (group shl 3) + slot
                                        val key = keys.elements[index]
                                        val shouldRemove = keys.tokens[index] != token
                                        // A stale key is dropped from the change's observations
                                        // for this owner. A derived value is also removed from
                                        // derivedStates once no observation holds it, and it is
                                        // added to the removed list if one exists.
                                        if (shouldRemove) {
                                            val observations = change.observations
                                            removeValue(observations, key, ownerRemovals)
                                            if (key is DerivedValue) {
                                                if (!observations.contains(key)) {
                                                    removeByValue(change.derivedStates, key)
                                                }
                                                val removed = ownerRemovals.removed
                                                if (removed != null) {
                                                    removed.add(key)
                                                }
                                            }
                                        }
                                        // The set entry is removed last, after the steps above
                                        // have read the elements and tokens at this index.
                                        if (shouldRemove) {
                                            keys.removeAt(index)
                                        }
                                    }
                                    word = word shr 8
                                }
                                if (slotCount != 8) {
                                    break
                                }
                            }
                            if (group == lastGroup) {
                                break
                            }
                            group++
                        }
                    }
                }
                Unit
            }
            else -> {
                val trackGroup = first as TrackGroup
                val positionSeconds = second as LayoutSpec
                val position = value as ListPlacer
                // A negative max is raised to 0, then capped by the bound Int and negated. For
                // example, max 300 with a bound of 200 gives -200. That offset is placed as x, or
                // as y when the layout is reversed.
                var max = trackGroup.scrollState.maxScroll.value()
                if (max < 0) {
                    max = 0
                }
                val scrollRange = this.value
                val reverseX = -(if (max > scrollRange) scrollRange else max)
                val x = if (trackGroup.reverseLayout) 0 else reverseX
                val y = if (trackGroup.reverseLayout) reverseX else 0
                // placing is true only while placeAt runs.
                position.placing = true
                ListPlacer.placeAt(position, positionSeconds, x, y)
                position.placing = false
                Unit
            }
        }
    }
}
