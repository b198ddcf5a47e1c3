/*
 * Implements a single callback whose invoke picks one branch by the integer kind, then casts the
 * stored receiver and argument and the incoming value to the types that branch needs. The
 * dispatcher keeps no state of its own. Each branch reads or updates the objects it was built
 * with, such as scheduler and tracker state, view flags, image and frame registries, gesture
 * trackers and font caches. Most branches return Unit. Kinds 7 and 15 return disposal objects,
 * kinds 12 and 13 return a Boolean, and kind 22 returns a resolved typeface result. Kind 22
 * resolves fonts through a locked two-level cache, and kind 23 keeps a request-keyed result cache
 * under its own lock.
 */
package tv.dorvonor.core.room

import android.graphics.Typeface
import android.view.View
import androidx.lifecycle.LifecycleOwner
import cache.ResultCache
import collection.HashSetTable
import collection.HashTable
import collection.LruStore
import content.ContentEntry
import content.ContentModel
import coroutines.Launcher
import app.runtime.DisposeAction
import disposal.DisposeLambda
import drawing.DrawContentScope
import effects.ObserverLambda
import elements.ElementNode
import errors.ErrorUtils
import app.model.Title2
import fonts.AsyncFontLoad
import fonts.AsyncResult
import fonts.CachedFont
import fonts.DefaultFamily
import fonts.FontCacheKey
import fonts.FontEntry
import fonts.FontListFamily
import fonts.FontRequest
import fonts.FontResolver
import fonts.FontWeightValue
import fonts.GenericFamily
import fonts.ImmutableResult
import fonts.TypefaceOutcome
import functions.Callback1
import geometry.Offsets
import gesture.Axis
import gesture.DragDelta
import gesture.FlingTracker
import gesture.PendingAction
import gesture.ScrollConfig
import gesture.ScrollDispatcher
import handlers.HandlerHost
import holders.StateHolder
import images.FrameRequest
import images.ImageRequest
import images.RequestRegistry
import input.NodeVisitor
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import lang.ValuePair
import layout.Coordinates
import layout.CoordinatesUtils
import loading.LoadBlock
import media.PlaybackEvent
import media.PlaybackState
import nodes.TreeNode
import org.json.JSONObject
import outline.OutlineDrawing
import picker.PickerState
import pointer.ActionHost
import runtime.ChangeRecorder
import runtime.ChangeTracker
import runtime.MutableValue
import runtime.PendingChange
import runtime.Scheduler
import runtime.SchedulerState
import shapes.BrushSpec
import shapes.ShapeHolder
import shapes.ShapePath
import states.StateUtils
import styles.StyleUtils
import sync.LockObject
import synthesis.SynthesisUtils
import tasks.PendingTask
import tracking.TrackedScope
import tv.dorvonor.core.call.CallEngine
import tv.dorvonor.core.call.CallSnapshot
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.ui.CallBar
import typeface.TypefaceFactory
import viewer.ViewerState
import app.account.CheckoutController

/**
 * Single-argument callback whose behaviour is selected by [kind]; [receiver] and [argument]
 * hold the values the selected behaviour works on.
 */
@Suppress("UNCHECKED_CAST")
class RoomLambdaDispatcher(
    val kind: Int,
    val receiver: Any?,
    val argument: Any?,
) : Callback1<Any?, Any?> {

    /**
     * Builds the kind 19 callback with the parameter order swapped: the first parameter becomes
     * argument, the callback to forward to, and the second becomes receiver, the flag. This
     * matches the casts in branch 19.
     */
    constructor(argument: Callback1<Any?, Any?>, receiver: MutableValue<Boolean>) : this(19, receiver, argument)

    /**
     * Each branch casts receiver, argument and arg1 to the types it expects, so a dispatcher built
     * with a kind whose values lack those types fails with ClassCastException when invoked.
     * Branches with nothing to return yield Unit, which keeps the result type Any?.
     */
    override fun invoke(arg1: Any?): Any? = when (kind) {
        // Kinds 0 to 2 forward unchanged to static handlers, passing receiver and argument before
        // the incoming value.
        0 -> RoomSession.handleMessage(receiver as RoomSession, argument as Callback1<Any?, Any?>, arg1 as JSONObject)

        1 -> Rooms.handleRoom(receiver as Ref.BooleanRef, argument as ChatStore, arg1 as Room)

        2 -> CallBar.handleSnapshot(receiver as CallBar, argument as CallEngine, arg1 as CallSnapshot)

        3 -> {
            // Wraps the incoming value with the scope captured at construction and appends the
            // pair to the tracker's pending collection; nothing is processed here.
            val builder = receiver as ChangeTracker
            val scope = argument as TrackedScope
            builder.pending.add(PendingChange(arg1, scope))
            Unit
        }

        4 -> {
            val selectedIds = receiver as Set<*>
            val collector = argument as ChangeTracker
            val itemId = arg1

            // Only ids contained in the selection are looked up, and all others are ignored. An
            // observation entry is either a single scope or a HashSetTable of scopes, and every
            // scope found goes into the tracker's invalidated set.
            if (selectedIds.contains(itemId)) {
                val map = collector.observations
                val collectorOut = collector.invalidated

                val entry = map.get(itemId)

                if (entry != null) {
                    if (entry is HashSetTable) {
                        val group = entry
                        val keys = group.elements
                        val values = group.metadata
                        // last indexes the final metadata word to scan. With fewer than two words
                        // the loop is skipped and no scope from the set is inserted.
                        val last = values.size - 2
                        if (last >= 0) {
                            // Each metadata word covers 8 slots; a byte below 0x80 marks an occupied slot.
                            for (i in 0..last) {
                                val slot = values[i]
                                // Shifting the inverted word left by 7 puts each byte's low bit
                                // under its high bit, so a byte passes the mask only with its high
                                // bit set and its low bit clear. A word whose eight bytes all pass
                                // is skipped without reading its slots.
                                if ((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                                    // (i - last).inv() is negative only when i equals last, so
                                    // bitCount is 7 on the final word and 8 elsewhere. Example:
                                    // last = 2 and i = 2 give inv(0) = -1, then ushr 31 = 1, so
                                    // bitCount = 7; i = 0 gives inv(-2) = 1, so bitCount = 8.
                                    val bitCount = 8 - ((i - last).inv() ushr 31)
                                    for (j in 0 until bitCount) {
                                        // Byte j of word i describes slot i * 8 + j of the
                                        // elements array.
                                        val b = (slot ushr (j shl 3)) and 0xFFL
                                        if (b < 128L) {
                                            val nodeId = keys[(i shl 3) + j] as TrackedScope
                                            collectorOut.insert(nodeId)
                                        }
                                    }
                                    // Only the final word has fewer than 8 slots, so this ends the
                                    // scan after that word.
                                    if (bitCount != 8) break
                                }
                                if (i == last) break
                            }
                        }
                    } else {
                        // A lone scope is stored directly rather than inside a set.
                        collectorOut.insert(entry as TrackedScope)
                    }
                }
            }
            Unit
        }

        5 -> {
            val internalRecomposer = receiver as ChangeRecorder
            val invalidate = argument as HashSetTable?
            val data = arg1

            // The value is always recorded first; the optional set receives it too only when one
            // was supplied, and a null set just skips that step.
            internalRecomposer.record(data)
            invalidate?.insert(data)
            Unit
        }

        6 -> {
            val recomposer = receiver as Scheduler
            val cause = argument as Throwable?
            val error = arg1 as Throwable?

            synchronized(recomposer.stateLock) {
                // A cancellation is not attached to the stored cause.
                if (cause != null && error != null && error !is CancellationException) {
                    ErrorUtils.combine(cause, error)
                }
                // The cause and the state change are both written while holding the scheduler's
                // stateLock. compareAndSet is called with null as the expected value and ShutDown
                // as the new one.
                recomposer.closeCause = cause
                recomposer.stateFlow.compareAndSet(null, SchedulerState.ShutDown)
            }
            Unit
        }

        7 -> {
            val owner = receiver as LifecycleOwner
            val result = argument as MutableValue<Boolean>
            // The observer is built from the same owner and result flag. The branch returns a
            // disposal object instead of Unit, built with the owner and the observer just
            // registered.
            val observer = ObserverLambda(1, owner, result)
            owner.lifecycle.addObserver(observer)
            DisposeLambda(9, owner, observer)
        }

        8 -> {
            val view = receiver as View
            val thresholdState = argument as MutableValue<Boolean>
            val coords = arg1 as Coordinates
            val cords = CoordinatesUtils.bounds(coords, true)
            // The low 32 bits of the packed size are read as the height. Heights below 1 are
            // replaced with 1, so the ratio never divides by zero.
            val height = (coords.packedSize() and 0xffffffffL).toInt().toFloat()
            val screenRatioY = if (height < 1f) 1f else height
            // The visible span is the bounds clipped to 0 and the view's height. Example: height
            // 200, top -50, bottom 150 and view height 1000 give (150 - 0) / 200 = 0.75, so the
            // flag becomes true; top -150 and bottom 50 give 50 / 200 = 0.25, so it becomes false.
            val halfPressedInScreen =
                (min(cords.bottom, view.height.toFloat()) - max(cords.top, 0f)) / screenRatioY >= 0.5f
            thresholdState.value = halfPressedInScreen
            Unit
        }

        9 -> {
            val store = receiver as RequestRegistry
            val key = argument as ImageRequest
            // Removes the request captured at construction from the registry; the incoming value
            // is ignored.
            store.remove(key)
            Unit
        }

        10 -> {
            val outline = receiver as ShapePath
            val bounds = argument as BrushSpec
            val measureResult = arg1 as DrawContentScope

            // Content is drawn before the outline, so the outline is painted over it.
            measureResult.drawContent()
            OutlineDrawing.drawOutline(measureResult, outline, bounds, 0f, null, 60)
            Unit
        }

        11 -> {
            val delegatedItemProvider = receiver as ShapeHolder
            val bounds = argument as BrushSpec
            val measureResult = arg1 as DrawContentScope

            measureResult.drawContent()
            // Works like kind 10, except the path is read from the holder when the callback runs.
            // A path replaced after construction is therefore still used.
            OutlineDrawing.drawOutline(measureResult, delegatedItemProvider.path, bounds, 0f, null, 60)
            Unit
        }

        12 -> {
            val checkNodeVisited = receiver as TreeNode
            val visitedNodes = argument as Ref.BooleanRef
            val state = (arg1 as NodeVisitor).visitNode(checkNodeVisited)
            // The flag is OR-ed, so once any visit reports true it stays true. The callback then
            // returns false for this and every later call that shares the same flag.
            visitedNodes.element = visitedNodes.element || state
            !visitedNodes.element
        }

        13 -> {
            val visitedModifier = receiver as ElementNode
            val visitedNodes = argument as Ref.BooleanRef
            // Uses the same accumulation as kind 12, but visits an element node instead of a tree
            // node.
            val state = (arg1 as NodeVisitor).visitElement(visitedModifier)
            visitedNodes.element = visitedNodes.element || state
            !visitedNodes.element
        }

        14 -> {
            val modifier = receiver as RequestRegistry
            val key = argument as FrameRequest
            // Removes the frame request captured at construction; the incoming value is ignored.
            modifier.remove(key)
            Unit
        }

        15 -> {
            val holder = receiver as StateHolder
            val entry = argument as ContentEntry

            // Sets the viewer's current id from the entry's item. The branch returns a
            // DisposeAction built with kind 16 and the same holder, not Unit.
            val item = entry.item

            (holder.state as ViewerState).currentId = item.id

            DisposeAction(16, holder)
        }

        16 -> {
            val emitter = receiver as ActionHost
            val value = argument as PendingAction

            // Drops the captured action from the host's queue; the incoming value is ignored.
            emitter.queue.remove(value)
            Unit
        }

        17 -> {
            val pagerState = receiver as ScrollDispatcher
            val scope = argument as ScrollConfig
            val pressPosition = arg1 as DragDelta

            // reversed flips the sign of the whole offset. The horizontal branch passes selector 1
            // and the vertical branch passes selector 2 to Offsets.withComponent, which zeroes one
            // component before the offset is scaled and dispatched with 1.
            val direction = if (pressPosition.reversed) -1f else 1f
            val offset = pressPosition.offset
            val targetPage = if (scope.axis == Axis.Horizontal) {
                Offsets.withComponent(offset, 0f, 1)
            } else {
                Offsets.withComponent(offset, 0f, 2)
            }

            pagerState.dispatch(1, Offsets.scale(targetPage, direction))
            Unit
        }

        18 -> {
            val flingLogic = receiver as FlingTracker
            val onEnd = argument as Callback1<Any?, Any?>

            // Hand over the accumulated delta and start again from zero.
            val lastSpeed = flingLogic.pendingDelta
            // The field is cleared before onEnd runs, so any delta added while the callback runs
            // is kept for the next hand-over instead of being wiped.
            flingLogic.pendingDelta = 0f
            onEnd.invoke(lastSpeed)
            Unit
        }

        19 -> {
            val event = argument as Callback1<Any?, Any?>
            val flag = receiver as MutableValue<Boolean>
            val down = arg1 as Boolean

            // The flag is updated before forwarding, so the callback already sees the new value.
            flag.value = down
            event.invoke(down)
            Unit
        }

        20 -> {
            val checkoutController = receiver as CheckoutController
            val loadingState = argument as MutableValue<String>
            val result = arg1 as String

            // The result is stored before reload is called, so the reload runs with the new text
            // already set.
            loadingState.value = result
            checkoutController.reload()
            Unit
        }

        21 -> {
            val qualityStateHolder = receiver as PickerState
            val zoomData = argument as ContentModel

            val item = arg1 as Item
            // The selection is updated first; then a Title2 built from the item's type and id is
            // sent on the model's events.
            qualityStateHolder.selectedId = item.id
            zoomData.events.send(
                Title2(item.type, item.id),
            )
            Unit
        }

        22 -> {
            // Resolves a typeface for the request. A FontListFamily is matched against its entries
            // and loaded through the cache, and any other family takes the platform path further
            // down. onAsyncLoaded is only handed on to AsyncFontLoad.
            val resolver = receiver as FontResolver
            val request = argument as FontRequest
            val onAsyncLoaded = arg1 as Callback1<Any?, Any?>

            val listLoader = resolver.listLoader
            val platformLoader = resolver.platformLoader
            val fallback = resolver.fallback
            val family = request.family
            var resolved: Any? = if (family !is FontListFamily) {
                null
            } else {
                var items: List<*> = family.fonts
                val requestedWeight = request.weight
                val requestedStyle = request.style
                var matches: ArrayList<Any?> = ArrayList(items.size)
                for (index in 0 until items.size) {
                    val item = items[index]
                    // The first pass keeps entries whose weight equals the requested one, and only
                    // when the requested style is 0; the entry's own style is not examined.
                    if ((item as FontEntry).weight == requestedWeight && requestedStyle == 0) {
                        matches.add(item)
                    }
                }
                if (matches.isEmpty()) {
                    val styleMatches: ArrayList<Any?> = ArrayList(items.size)
                    for (index in 0 until items.size) {
                        val item = items[index]
                        // This pass keeps every entry when the requested style is 0 and none
                        // otherwise. items is replaced only when something was kept, so an empty
                        // result leaves the full list.
                        if (requestedStyle == 0) {
                            styleMatches.add(item)
                        }
                    }
                    if (styleMatches.isNotEmpty()) {
                        items = styleMatches
                    }
                    // Requests below LOW_PIVOT prefer the nearest lighter weight and fall back to
                    // the nearest heavier one. Example, for a request of 400 that lies below the
                    // pivot with weights 100, 300 and 700: lower ends as 300, higher as 700, and
                    // 300 wins.
                    val lowComparison = requestedWeight.compareWith(FontWeightValue.LOW_PIVOT)
                    val requestedValue = requestedWeight.value
                    // Pick the closest available weight below and above the requested one;
                    // an exact match ends the search.
                    if (lowComparison < 0) {
                        var lower: FontWeightValue? = null
                        var higher: FontWeightValue? = null
                        for (index in 0 until items.size) {
                            val weight = (items[index] as FontEntry).weight
                            val value = weight.value
                            if (value < requestedValue) {
                                if (lower == null || value > lower.value) {
                                    lower = weight
                                }
                            } else {
                                // Reached only when value equals the requested value; both bounds
                                // take that exact weight and the scan stops.
                                if (value <= requestedValue) {
                                    lower = weight
                                    higher = lower
                                    break
                                }
                                if (higher == null || value < higher.value) {
                                    higher = weight
                                }
                            }
                        }
                        // lower is kept when found, otherwise the heavier neighbour is used. With
                        // an empty list both stay null and no entry matches.
                        if (lower == null) {
                            lower = higher
                        }
                        matches = ArrayList(items.size)
                        for (index in 0 until items.size) {
                            val item = items[index]
                            // All entries with the chosen weight are collected, but only the first
                            // of them is loaded below.
                            if ((item as FontEntry).weight == lower) {
                                matches.add(item)
                            }
                        }
                    } else {
                        val highPivot = FontWeightValue.HIGH_PIVOT
                        // Requests above HIGH_PIVOT prefer the nearest heavier weight and fall
                        // back to the lighter one. Example: a request of 800 with weights 100, 300
                        // and 700 finds no heavier weight, so lower stays 700 and that weight is
                        // used.
                        if (requestedWeight.compareWith(highPivot) > 0) {
                            var lower: FontWeightValue? = null
                            var higher: FontWeightValue? = null
                            for (index in 0 until items.size) {
                                val weight = (items[index] as FontEntry).weight
                                val value = weight.value
                                if (value < requestedValue) {
                                    if (lower == null || value > lower.value) {
                                        lower = weight
                                    }
                                } else {
                                    if (value <= requestedValue) {
                                        lower = weight
                                        higher = lower
                                        break
                                    }
                                    if (higher == null || value < higher.value) {
                                        higher = weight
                                    }
                                }
                            }
                            if (higher != null) {
                                lower = higher
                            }
                            matches = ArrayList(items.size)
                            for (index in 0 until items.size) {
                                val item = items[index]
                                if ((item as FontEntry).weight == lower) {
                                    matches.add(item)
                                }
                            }
                        } else {
                            var lower: FontWeightValue? = null
                            var higher: FontWeightValue? = null
                            for (index in 0 until items.size) {
                                val weight = (items[index] as FontEntry).weight
                                // Requests between the pivots first consider only weights at or
                                // below HIGH_PIVOT, again preferring the nearest heavier one.
                                if (weight.value <= highPivot.value) {
                                    val value = weight.value
                                    if (value < requestedValue) {
                                        if (lower == null || value > lower.value) {
                                            lower = weight
                                        }
                                    } else {
                                        if (value <= requestedValue) {
                                            lower = weight
                                            higher = lower
                                            break
                                        }
                                        if (higher == null || value < higher.value) {
                                            higher = weight
                                        }
                                    }
                                }
                            }
                            if (higher != null) {
                                lower = higher
                            }
                            matches = ArrayList(items.size)
                            for (index in 0 until items.size) {
                                val item = items[index]
                                if ((item as FontEntry).weight == lower) {
                                    matches.add(item)
                                }
                            }
                            // If no entry at or below HIGH_PIVOT was found, the search repeats
                            // over weights at or above it, still preferring the nearest heavier
                            // weight.
                            if (matches.isEmpty()) {
                                val minWeight: FontWeightValue? = FontWeightValue.HIGH_PIVOT
                                var nearestLower: FontWeightValue? = null
                                var nearestHigher: FontWeightValue? = null
                                for (index in 0 until items.size) {
                                    val weight = (items[index] as FontEntry).weight
                                    if (minWeight == null || weight.value >= minWeight.value) {
                                        val value = weight.value
                                        if (value < requestedValue) {
                                            if (nearestLower == null || value > nearestLower.value) {
                                                nearestLower = weight
                                            }
                                        } else {
                                            if (value <= requestedValue) {
                                                nearestLower = weight
                                                nearestHigher = nearestLower
                                                break
                                            }
                                            if (nearestHigher == null || value < nearestHigher.value) {
                                                nearestHigher = weight
                                            }
                                        }
                                    }
                                }
                                if (nearestHigher != null) {
                                    nearestLower = nearestHigher
                                }
                                matches = ArrayList(items.size)
                                for (index in 0 until items.size) {
                                    val item = items[index]
                                    if ((item as FontEntry).weight == nearestLower) {
                                        matches.add(item)
                                    }
                                }
                            }
                        }
                    }
                }
                val cacheResolver = listLoader.cache
                val loadAction: ValuePair
                if (matches.size > 0) {
                    // Only the first matching entry is loaded. With no match at all, the fallback
                    // result is used directly.
                    val bestMatchItem = matches[0] as FontEntry
                    var loaded: Any? = null
                    run lookup@{
                        // Both caches are read under the cache lock. A hit in either one,
                        // including a stored null in the miss cache, ends the lookup without
                        // calling the platform loader.
                        synchronized(cacheResolver.lock as LockObject) {
                            val itemToLoad = FontCacheKey(bestMatchItem)
                            var cached = (cacheResolver.resultCache as LruStore).get(itemToLoad) as CachedFont?
                            if (cached == null) {
                                cached = (cacheResolver.missCache as HashTable).get(itemToLoad) as CachedFont?
                            }
                            if (cached != null) {
                                loaded = cached.value
                                return@lookup
                            }
                        }
                        // The platform load runs with the lock released. An Exception thrown by it
                        // is replaced by the fallback typeface for the request.
                        loaded = try {
                            platformLoader.load(bestMatchItem)
                        } catch (e: Exception) {
                            fallback.invoke(request)
                        }
                        val cacheItem = FontCacheKey(bestMatchItem)
                        // A null result is stored in the miss cache and anything else in the LRU
                        // result cache. A fallback returned after an exception is therefore cached
                        // just like a loaded font.
                        synchronized(cacheResolver.lock as LockObject) {
                            if (loaded == null) {
                                (cacheResolver.missCache as HashTable).set(cacheItem, CachedFont(null))
                            } else {
                                (cacheResolver.resultCache as LruStore).put(cacheItem, CachedFont(loaded))
                            }
                        }
                    }
                    // A null load or a cached miss still yields the fallback typeface, which
                    // SynthesisUtils then combines with the entry and the requested weight and
                    // style.
                    val typeface = loaded ?: fallback.invoke(request)
                    loadAction = ValuePair(
                        null,
                        SynthesisUtils.apply(request.synthesis, typeface, bestMatchItem, request.weight, request.style),
                    )
                } else {
                    val invalidKeySnapshot = fallback.invoke(request)
                    loadAction = ValuePair(null, invalidKeySnapshot)
                }
                val collection = loadAction.first as List<*>?
                val snapshot = loadAction.second
                if (collection == null) {
                    ImmutableResult(snapshot, true)
                } else {
                    val dependencyGroup =
                        AsyncFontLoad(collection, snapshot, request, listLoader.cache, onAsyncLoaded, platformLoader)
                    Launcher.launch(
                        listLoader.scope,
                        null,
                        LoadBlock(dependencyGroup, null, 13),
                        1,
                    )
                    AsyncResult(dependencyGroup)
                }
            }
            // Reached for families that are not FontListFamily. A null or DefaultFamily family
            // gets the default typeface, a GenericFamily gets a monospace variant, and any other
            // family leaves result null, which throws below.
            if (resolved == null) {
                val fontLoadingStrategy = resolver.typefaceSource.impl as TypefaceFactory
                val fallbackFamily = request.family
                val style = request.style
                val weight = request.weight
                val result: ImmutableResult? = if (fallbackFamily != null && fallbackFamily !is DefaultFamily) {
                    if (fallbackFamily !is GenericFamily) {
                        null
                    } else {
                        val typeface: Typeface? = when (fontLoadingStrategy.kind) {
                            // The factory call depends on the factory's kind; 28 takes
                            // createCompat with the plain monospace name and skips the weight
                            // buckets.
                            28 -> TypefaceFactory.createCompat("monospace", weight, style)

                            else -> {
                                // The weight is bucketed by hundreds: 0–1 thin, 2–3 light, 4
                                // plain, 5 medium, 8–10 black, and anything else plain. Example:
                                // weight 700 gives bucket 7 and plain monospace, while 900 gives
                                // bucket 9 and monospace-black.
                                val bucket = weight.value / 100
                                val familyStyle = if (bucket >= 0 && bucket < 2) {
                                    "monospace-thin"
                                } else if (2 <= bucket && bucket < 4) {
                                    "monospace-light"
                                } else if (bucket != 4) {
                                    if (bucket == 5) {
                                        "monospace-medium"
                                    } else if ((6 > bucket || bucket >= 8) && (8 <= bucket && bucket < 11)) {
                                        "monospace-black"
                                    } else {
                                        "monospace"
                                    }
                                } else {
                                    "monospace"
                                }
                                var styled: Typeface? = if (familyStyle.isEmpty()) {
                                    null
                                } else {
                                    TypefaceFactory.create(familyStyle, weight, style)
                                }
                                // A result equal to the platform default means the styled family is missing.
                                if (familyStyle.isEmpty() ||
                                    styled == Typeface.create(Typeface.DEFAULT, StyleUtils.toTypefaceStyle(style, weight)) ||
                                    styled == TypefaceFactory.create(null, weight, style)
                                ) {
                                    styled = null
                                }
                                // Whenever the styled lookup is rejected, plain monospace with the
                                // same weight and style is used instead.
                                if (styled == null) {
                                    styled = TypefaceFactory.create("monospace", weight, style)
                                }
                                styled
                            }
                        }
                        ImmutableResult(typeface, true)
                    }
                } else {
                    // Here too kind 28 uses createCompat; both calls pass a null family name.
                    val typeface = when (fontLoadingStrategy.kind) {
                        28 -> TypefaceFactory.createCompat(null, weight, style)
                        else -> TypefaceFactory.create(null, weight, style)
                    }
                    ImmutableResult(typeface, true)
                }
                // Only a family that is not null, not DefaultFamily and not GenericFamily reaches
                // this throw.
                if (result == null) {
                    throw IllegalStateException("Could not load font")
                }
                resolved = result
            }
            resolved
        }

        23 -> {
            val cache = receiver as ResultCache
            val key = argument as FontRequest
            val entry = arg1 as TypefaceOutcome

            // The cache is changed under its lock. Cacheable outcomes are stored under the
            // request, and uncacheable ones remove any earlier entry for it, so later reads no
            // longer find that entry.
            synchronized(cache.lock as LockObject) {
                if (entry.isCacheable()) {
                    (cache.entries as LruStore).put(key, entry)
                } else {
                    (cache.entries as LruStore).remove(key)
                }
            }
            Unit
        }

        24 -> {
            val handler = receiver as HandlerHost
            val runnable = argument as PendingTask
            // Asks the host's handler to remove the captured task; the incoming value is ignored.
            handler.handler.removeCallbacks(runnable)
            Unit
        }

        else -> {
            // Every kind outside 0 to 24, including negative ones, lands here. The first-frame
            // flag mirrors isRendered, and this branch only ever sets the placeholder flag to
            // false, never to true.
            val firstFrameMarked = receiver as MutableValue<Boolean>
            val placeholderHidden = argument as MutableValue<Boolean>
            val state = arg1 as PlaybackEvent

            firstFrameMarked.value = (state as PlaybackState).isRendered()
            if (!state.isRendered()) {
                StateUtils.setFlag(placeholderHidden, false)
            }
            Unit
        }
    }
}
