/*
 * Bundles about thirty separate suspend blocks into one lambda class and picks the body to run by
 * resumeIndex, which is fixed at construction. A caller starts a block through invoke. invoke
 * casts the first argument, asks create for a fresh instance carrying the same captured objects
 * plus that argument, and runs invokeSuspend on it with Unit. Each body is a resumable state
 * machine over label: before every suspending call it stores the next label and parks in scratch
 * or scope whatever it needs after resumption. Most service-backed bodies turn a thrown error into
 * a Failure value and write the outcome into view model state.
 */
package app.browse

import a.StdlibFunctions
import a3.StateSelector
import a9.CollectionsKt
import a9.EmptyList
import a9.ListsKt
import a9.MapsKt
import a9.SetsKt
import aa.Channel
import aa.ChannelIterator
import aa.ChannelKt
import aa.ProducerCoroutine
import aa.ReceiveChannel
import android.support.v4.media.session.ListConversions
import b7.NoWhenBranchMatchedException
import app.tasks.ChannelsKt
import app.tasks.FlowCollector
import app.tasks.ParallelBlock
import app.tasks.ScopedCollector
import app.tasks.ValueForwarder
import app.ui.MultiTask
import app.coroutine.ChannelFlow
import d9.Continuation
import d9.CoroutineContext
import e2.RectProvider
import e7.ContextRunner
import app.animation.mapping.CoroutineSingletons
import f9.SuspendLambda
import app.editor.PersonTask
import relocation.BringIntoViewResponderNode
import relocation.LocalRectLambda
import ga.Semaphore
import i1.SnapshotKt
import i7.RealImageLoader
import j7.AsyncImagePainter
import j7.ErrorState
import j7.PainterConversions
import j7.PainterInput
import j7.PainterState
import j7.SuccessState
import java.util.concurrent.CancellationException
import k2.LayoutCoordinates
import app.player.PlayTargetRegistry
import l2.FrameClockOwner
import l2.GlobalSnapshotManager
import play.PlayTarget
import classifier.GestureSession
import o9.Function0
import o9.Function2
import app.actions.AccountTask
import app.actions.BillingTask
import app.actions.CatalogClient
import app.actions.CatalogQueryTask
import app.actions.CatalogTask
import app.actions.HandleTask
import app.actions.ProfileTask
import app.actions.SessionClient
import p0.GestureHandler
import q1.Rect
import app.media.ui.MediaUiUtils
import app.account.AccountViewModel
import app.account.BillingViewModel
import app.account.BrowseViewModel
import app.account.Clock
import app.account.ComposedText
import app.account.ContinueWatchingViewModel
import app.account.ErrorInfo
import app.account.Errors
import app.account.FailedNotice
import app.account.GenreViewModel
import app.account.GiftRedeemViewModel
import app.account.HandleViewModel
import app.account.LoadError
import app.account.Loaded
import app.account.MediaFeedViewModel
import app.account.Message
import app.account.PageError
import app.account.PageLoaded
import app.account.PersonViewModel
import app.account.PlansViewModel
import app.account.PluralText
import app.account.ProfileMediaViewModel
import app.account.ProgressEntry
import app.account.RawText
import app.account.RequestFailure
import app.account.ResourceText
import app.account.SavedEntry
import app.account.SavedTitleLoader
import app.account.SuccessNotice
import app.account.TitleListViewModel
import app.account.UiText
import app.model.SessionCreated
import s7.ErrorResult
import s7.ImageRequest
import s7.ImageResult
import s7.SuccessResult
import t.AnimationTarget
import t.TrackedState
import t0.StateReader
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Billing
import tv.dorvonor.core.net.HandleCheck
import tv.dorvonor.core.net.Home
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Ladder
import tv.dorvonor.core.net.LadderPlan
import tv.dorvonor.core.net.Me
import tv.dorvonor.core.net.MediaFeed
import tv.dorvonor.core.net.PersonPage
import tv.dorvonor.core.net.ProfileMedia
import tv.dorvonor.core.net.Progress
import tv.dorvonor.core.net.Redeemed
import tv.dorvonor.core.net.Row
import tv.dorvonor.core.net.Title
import tv.dorvonor.core.play.PlayerPhase
import tv.dorvonor.core.play.PlayerUi
import tv.dorvonor.core.room.CancellationHandler
import tv.dorvonor.tv.R
import u0.MutableState
import u0.ProduceStateScopeImpl
import u0.RecomposeLoop
import u0.SnapshotMutableState
import u0.SnapshotStateKt
import u0.State
import app.billing.ui.ResultKt
import w1.Painter
import app.parse.StringsJvmKt
import app.parse.StringsKt
import x.ContentInViewNode
import x.DefaultScrollableState
import x.Request
import x.ScrollScope
import y9.Builders
import y9.CancellableContinuationImpl
import y9.CoroutineDispatcher
import y9.CoroutineScope
import y9.CoroutineStart
import y9.DisposableHandle
import z.MutableInteractionSource
import z.ReleaseInteraction
import z.CancelInteraction
import z8.Failure
import z8.Pair
import z8.Result
import z8.Unit

/**
 * One coroutine body per resumeIndex value from 0 to 29, sharing the three untyped slots receiver,
 * scope and scratch. Which slot holds which object differs per index and is set up by the matching
 * branch of create, so a change to one body's slot use has to be mirrored there and in the
 * constructor it uses.
 */
class AppCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point inside the current body: 0 on first entry, then the value stored just before
     * the last suspending call. A value the body does not expect makes it throw
     * IllegalStateException.
     */
    @JvmField
    var label: Int = 0

    /**
     * Selects the body in invokeSuspend and the slot layout in create; invoke also uses it to
     * decide whether the first argument is a ProduceStateScopeImpl, a CoroutineScope or a
     * ScrollScope.
     */
    @JvmField
    val resumeIndex: Int

    /**
     * Captured object the body mainly works on, such as a view model, a state, a request or a
     * channel; it is never reassigned after construction.
     */
    @JvmField
    val receiver: Any?

    @JvmField
    var scope: Any? = null

    /**
     * On the first run this often holds the argument given to invoke. It is also reused to keep a
     * value such as a view model, a pending item or a caught failure alive across a suspension.
     * Several bodies set it to null before suspending so the reference is not kept.
     */
    @JvmField
    var scratch: Any? = null

    /**
     * Used for bodies that capture a single object. scope and scratch start as null, and create
     * may fill one of them afterwards. The arity passed to the superclass is 2, matching invoke.
     */
    constructor(receiver: Any?, completion: Continuation<Any?>?, resumeIndex: Int) : super(2, completion) {
        this.resumeIndex = resumeIndex
        this.receiver = receiver
    }

    /**
     * Two-capture form. scope usually holds the owner (a view model, painter or registry) and
     * receiver the object the body works on.
     */
    constructor(scope: Any?, receiver: Any?, completion: Continuation<Any?>?, resumeIndex: Int) : super(2, completion) {
        this.resumeIndex = resumeIndex
        this.scope = scope
        this.receiver = receiver
    }

    /**
     * Three-capture form with the parameter order scratch, scope, receiver; used by indices 3, 27
     * and 28.
     */
    constructor(
        scratch: Any?,
        scope: Any?,
        receiver: Any?,
        completion: Continuation<Any?>?,
        resumeIndex: Int
    ) : super(2, completion) {
        this.resumeIndex = resumeIndex
        this.scratch = scratch
        this.scope = scope
        this.receiver = receiver
    }

    /**
     * Same three slots as the previous form, but receiver comes before scope in the parameter
     * list, so callers must pass the two states in this order; used by indices 1 and 23.
     */
    constructor(
        scratch: Any?,
        receiver: MutableState,
        scope: MutableState,
        completion: Continuation<Any?>?,
        resumeIndex: Int
    ) : super(2, completion) {
        this.resumeIndex = resumeIndex
        this.scratch = scratch
        this.receiver = receiver
        this.scope = scope
    }

    /**
     * Runs or resumes the body chosen by resumeIndex. result is the outcome of the last
     * suspension, or Unit on first entry. Returns COROUTINE_SUSPENDED while waiting, otherwise the
     * body's final value, which is Unit for most bodies.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when(resumeIndex){
            0x0 -> {
                // Case 0 chooses which focused item is shown: a first focus is shown at once,
                // while later focus changes are shown only after a 300 ms wait. Example: with
                // nothing shown, focusing A shows A immediately; when focus then moves to B, B
                // replaces A once the delay returns.
                val shownItem = (scope as FocusedItemHolder).shownItem
                val done = Unit
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val next: Item?
                if (label != 0) {
                    if (label != 1) {
                        // Any label other than 0 or 1 means this body was resumed without having
                        // been started through invoke.
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resumption the item chosen before suspending comes back from scratch,
                    // because locals do not survive the return of COROUTINE_SUSPENDED.
                    next = scratch as Item?
                    ResultKt.throwOnFailure(result)
                } else {
                    // A failed first result is rethrown before any state is read.
                    ResultKt.throwOnFailure(result)
                    val focused = receiver as MutableState
                    // With no focused item the body returns without changing what is shown.
                    val value = focused.value as Item? ?: return done
                    // Nothing is shown yet, so there is no earlier item to keep on screen and no
                    // reason to wait.
                    if ((shownItem.value as Item?) == null) {
                        shownItem.value = value
                        return done
                    }
                    // Switch to a newly focused item only after a short pause.
                    scratch = value
                    // The label is set before the call so that a later resumption enters the
                    // branch that reads scratch.
                    label = 1
                    // If delay completes without suspending, execution continues here and next is
                    // taken from the local value instead of scratch.
                    if (Builders.delay(300L, this) === suspended) {
                        return suspended
                    }
                    next = value
                }
                // Reached both directly and after resumption; only at this point does a delayed
                // focus change become visible.
                shownItem.value = next
                return done
            }
            0x1 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultKt.throwOnFailure(result)
                } else {
                    ResultKt.throwOnFailure(result)
                    val items = scratch as List<*>?
                    val selection = receiver as MutableState
                    // Case 1 observes a snapshot-derived value that MultiTask builds from the item
                    // list in scratch and the selection state. It forwards each emission to
                    // StateCollector, which is handed the target state from scope. The body ends
                    // only when collect returns.
                    val flow = SnapshotStateKt.snapshotFlow(MultiTask(0, items, selection))
                    val target = scope as MutableState
                    val collector = StateCollector(1, target)
                    label = 1
                    // On resumption with label 1 the body only checks the result and returns Unit,
                    // because all work happens inside the collector.
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            0x2 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultKt.throwOnFailure(result)
                } else {
                    ResultKt.throwOnFailure(result)
                    // Case 2 runs a ChannelFlow: a producer coroutine fills a new channel by
                    // running LaunchedBlock over the flow, and emitAllImpl passes the producer's
                    // elements to the collector in scope. scratch holds the CoroutineScope that
                    // was given to invoke.
                    val producerScope = scratch as CoroutineScope
                    val collector = scope as FlowCollector
                    val channelFlow = receiver as ChannelFlow
                    val context = channelFlow.context
                    val capacity = channelFlow.capacity
                    // A requested capacity of -3 is replaced by -2 before the channel is built.
                    // Every other value passes through unchanged, so a capacity of 64 stays 64.
                    val bufferCapacity = if (capacity == -3) -2 else capacity
                    val overflow = channelFlow.onBufferOverflow
                    // The producer starts with CoroutineStart.ATOMIC rather than the default start
                    // mode.
                    val start = CoroutineStart.ATOMIC
                    val block = LaunchedBlock(channelFlow, null, 1)
                    val channel = ChannelKt.Channel(bufferCapacity, 4, overflow)
                    // The producer's context combines the calling scope with the flow's own
                    // context.
                    val coroutineContext = Builders.newCoroutineContext(producerScope, context)
                    val producer = ProducerCoroutine(coroutineContext, channel)
                    producer.start(start, producer, block)
                    label = 1
                    // emitAllImpl is given the producer as its source. The body finishes when it
                    // returns, either directly or on resumption with label 1.
                    val emitted = ChannelsKt.emitAllImpl(collector, producer, true, this)
                    if (emitted === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            0x3 -> {
                // Case 3 scrolls content so that a rectangle becomes visible, and suspends the
                // caller until its request is resumed. LocalRectLambda recomputes the target
                // rectangle each time it is called, and null means there is nothing to show.
                val node = scratch as BringIntoViewResponderNode
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultKt.throwOnFailure(result)
                } else {
                    ResultKt.throwOnFailure(result)
                    val contentNode = node.responder
                    val coordinates = scope as LayoutCoordinates
                    val boundsProvider = receiver as RectProvider
                    val localRect = LocalRectLambda(node, coordinates, boundsProvider)
                    label = 1
                    // Nothing is queued when the rectangle is null or when the content node
                    // already reports it fully visible; the body then returns Unit without
                    // suspending.
                    val bounds = localRect.invoke() as Rect?
                    if (bounds != null && !ContentInViewNode.isMaxVisible(contentNode, bounds, 0L, 0L, 3)) {
                        // A cancellable continuation over the intercepted form of this coroutine.
                        // getResult below suspends until something resumes it, which is how the
                        // caller waits for the scroll to finish.
                        val continuation = CancellableContinuationImpl(1, StdlibFunctions.intercepted(this))
                        continuation.initCancellability()
                        // The request carries the rectangle lambda rather than a fixed rectangle,
                        // so the comparisons below read the current bounds.
                        val request = Request(localRect, continuation)
                        val queue = contentNode.bringIntoViewRequests
                        val requests = queue.requests
                        // The bounds are read again; if they have become null, the continuation is
                        // resumed at once and nothing is queued.
                        val currentBounds = localRect.invoke() as Rect?
                        if (currentBounds == null) {
                            continuation.resumeWith(Unit)
                        } else {
                            // The cancellation handler is registered before the request enters the
                            // queue, and it is given both the queue and this request.
                            continuation.invokeOnCancellation(CancellationHandler(16, queue, request))
                            // The range runs from 0 to size - 1. With an empty queue the first
                            // index is larger than the last, so the search is skipped and the
                            // request is added at position 0.
                            val indices = StdlibFunctions.until(0, requests.size)
                            val first = indices.first
                            var index = indices.last
                            var inserted = false
                            // Walk the queued requests from newest to oldest to find where this one fits.
                            if (first <= index) {
                                while (true) {
                                    val otherBounds = (requests.content[index] as Request).currentBounds.invoke() as Rect?
                                    if (otherBounds != null) {
                                        val intersection = currentBounds.intersect(otherBounds)
                                        // If the new rectangle lies entirely inside a queued one,
                                        // so that their intersection equals the new rectangle, the
                                        // request goes directly after that one and the search
                                        // stops. Example: a queued 0,0–100,100 and a new
                                        // 10,10–20,20 intersect to exactly the new rectangle.
                                        if (intersection == currentBounds) {
                                            requests.add(index + 1, request)
                                            inserted = true
                                            break
                                        }
                                        if (intersection != otherBounds) {
                                            val cause = CancellationException("bringIntoView call interrupted by a newer, non-overlapping call")
                                            var last = requests.size - 1
                                            if (last <= index) {
                                                while (true) {
                                                    (requests.content[index] as Request).continuation.cancel(cause)
                                                    if (last == index) {
                                                        break
                                                    }
                                                    last++
                                                }
                                            }
                                        }
                                    }
                                    // The search stops after the oldest request, at index first,
                                    // has been examined.
                                    if (index == first) {
                                        break
                                    }
                                    index--
                                }
                            }
                            if (!inserted) {
                                // No containing request was found, so the new one becomes the
                                // entry at the front of the queue.
                                requests.add(0, request)
                            }
                            // An animation that is already running is left alone; launchAnimation
                            // is called only when none is running.
                            if (!contentNode.isAnimationRunning) {
                                contentNode.launchAnimation(0L)
                            }
                        }
                        // getResult returns COROUTINE_SUSPENDED while the continuation has not
                        // been resumed, and this coroutine then waits. The resumed value is
                        // ignored, because label 1 only checks it for failure.
                        if (continuation.getResult() === suspended) {
                            return suspended
                        }
                    }
                }
                return Unit
            }
            0x4 -> {
                // Case 4 performs an image request in a child job and returns that job's result.
                // On the first run scratch holds the caller's CoroutineScope.
                val request = receiver as ImageRequest
                val imageLoader = scope as RealImageLoader
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultKt.throwOnFailure(result)
                    // After resumption the awaited image result becomes the coroutine's return
                    // value as it is.
                    return result
                }
                ResultKt.throwOnFailure(result)
                val coroutineScope = scratch as CoroutineScope
                // async runs LaunchedBlock for this loader and request on the main coroutine
                // context taken from the loader options.
                val deferred = Builders.async(
                    coroutineScope,
                    imageLoader.options.mainCoroutineContext.value as CoroutineContext,
                    LaunchedBlock(imageLoader, request, null, 6),
                    2
                )
                // The scope is dropped before suspending, because nothing after the await needs
                // it.
                scratch = null
                label = 1
                // When await completes without suspending, its value is returned directly;
                // otherwise the label 1 branch returns it later.
                return deferred.await(this)
            }
            0x5 -> {
                // Case 5 loads the painter's image and stores the resulting PainterState. When a
                // preview handler is present it supplies the state itself (label 1). Otherwise the
                // loader executes the request (label 2), and the ImageResult is converted here.
                val painter = scope as AsyncImagePainter
                val input = receiver as PainterInput
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                lateinit var state: PainterState
                lateinit var owner: AsyncImagePainter
                var executed: Any? = null
                // state, owner, executed and converting carry values out of the label branches
                // into the shared conversion code below. converting is set only on the execute
                // path.
                var converting = false
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        val previewHandler = painter.previewHandler
                        if (previewHandler != null) {
                            // The request is adjusted with the flag true on the preview path and
                            // false on the execute path.
                            val previewRequest = AsyncImagePainter.updateRequest(painter, input.request, true)
                            val imageLoader = input.imageLoader
                            label = 1
                            val preview = previewHandler.handle(imageLoader, previewRequest, this)
                            if (preview === suspended) {
                                return suspended
                            }
                            state = preview as PainterState
                        } else {
                            val request = AsyncImagePainter.updateRequest(painter, input.request, false)
                            val imageLoader = input.imageLoader
                            // The painter is parked in scratch because the resumed branch 2 must
                            // restore it as owner.
                            scratch = painter
                            label = 2
                            executed = (imageLoader as RealImageLoader).execute(request, this)
                            if (executed === suspended) {
                                return suspended
                            }
                            owner = painter
                            converting = true
                        }
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        state = result as PainterState
                    }
                    2 -> {
                        owner = scratch as AsyncImagePainter
                        ResultKt.throwOnFailure(result)
                        executed = result
                        converting = true
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (converting) {
                    val imageResult = executed as ImageResult?
                    if (imageResult is SuccessResult) {
                        // A success is turned into a painter using the request's context and the
                        // painter's filter quality.
                        val successPainter = PainterConversions.asPainter(imageResult.image, imageResult.request.context, owner.filterQuality)
                        state = SuccessState(successPainter, imageResult)
                    } else {
                        // An ImageResult that is neither a success nor an error throws
                        // NoWhenBranchMatchedException.
                        if (imageResult !is ErrorResult) {
                            throw NoWhenBranchMatchedException()
                        }
                        val image = imageResult.image
                        var errorPainter: Painter? = null
                        // An error result may carry no image, in which case the ErrorState gets a
                        // null painter.
                        if (image != null) {
                            errorPainter = PainterConversions.asPainter(image, imageResult.request.context, owner.filterQuality)
                        }
                        state = ErrorState(errorPainter, imageResult)
                    }
                }
                // Reached on every path that does not throw, whether the state came from the
                // preview handler or from execute.
                AsyncImagePainter.updateState(painter, state)
                return Unit
            }
            0x6 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                // Case 6 drains a channel of Unit signals and, for each one, advances the global
                // snapshot when it has pending modifications. resumed is read from label before
                // anything changes, because label is reassigned inside the loop.
                val resumed = label != 0
                val channel: ReceiveChannel
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // After a suspension the channel and its iterator come back from scratch and
                    // scope.
                    channel = scratch as ReceiveChannel
                } else {
                    ResultKt.throwOnFailure(result)
                    channel = receiver as Channel
                }
                try {
                    val iterator: ChannelIterator
                    var hasNext: Any?
                    if (resumed) {
                        iterator = scope as ChannelIterator
                        // This check sits inside the try, so a failed hasNext also cancels the
                        // channel before the error propagates.
                        ResultKt.throwOnFailure(result)
                        hasNext = result
                    } else {
                        // hasNext may suspend; its Boolean answer then arrives later as result
                        // through the resumed branch.
                        iterator = ChannelIterator(channel as Channel)
                        scratch = channel
                        scope = iterator
                        label = 1
                        hasNext = iterator.hasNext(this)
                        if (hasNext === suspended) {
                            return suspended
                        }
                    }
                    while (hasNext as Boolean) {
                        // The element carries no data; only its arrival matters.
                        iterator.next() as Unit
                        // Mark the notification as handled and apply pending global snapshot changes.
                        GlobalSnapshotManager.sent.set(false)
                        // The lock is held only while reading the modified set, and
                        // advanceGlobalSnapshot is called after the lock is released. A null or
                        // empty set means there is nothing to apply.
                        val pendingChanges = synchronized(SnapshotKt.lock) {
                            val modified = SnapshotKt.globalSnapshot.modified
                            modified != null && modified.isNotEmpty()
                        }
                        if (pendingChanges) {
                            SnapshotKt.advanceGlobalSnapshot()
                        }
                        // The channel and iterator are stored again before each hasNext, because
                        // this body may be resumed from that call.
                        scratch = channel
                        scope = iterator
                        label = 1
                        hasNext = iterator.hasNext(this)
                        if (hasNext === suspended) {
                            return suspended
                        }
                    }
                } catch (e: Throwable) {
                    // A CancellationException cancels the channel as it is, while any other
                    // failure is wrapped with the original as its cause. The original throwable is
                    // rethrown in both cases.
                    val cause = e as? CancellationException
                        ?: CancellationException("Channel was consumed, consumer had failed").also { it.initCause(e) }
                    channel.cancel(cause)
                    throw e
                }
                // Once hasNext reports no more elements, the channel is cancelled with no cause
                // and the body returns.
                channel.cancel(null)
                return Unit
            }
            0x7 -> {
                val done = Unit
                // Case 7 runs a gesture session in three stages: the optional onStart callback
                // (label 1), the handler (label 2), then the optional onEnd callback (label 3
                // after success, label 4 after a failure). A failure in onStart or in the handler
                // is caught so that onEnd can still run before the failure is rethrown.
                val session = scope as GestureSession
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                // resumedAt keeps the entry label, because label is overwritten before the next
                // call.
                val resumedAt = label
                var failure: Throwable? = null
                when (resumedAt) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        try {
                            val onStart = session.onStart
                            if (onStart != null) {
                                label = 1
                                if (onStart.invoke(this) === suspended) {
                                    return suspended
                                }
                            }
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                    // When resuming after onStart (1) or after the handler (2), a failed result
                    // becomes the pending failure instead of being thrown straight away.
                    1, 2 -> {
                        try {
                            ResultKt.throwOnFailure(result)
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                    3 -> {
                        ResultKt.throwOnFailure(result)
                        // onEnd has finished after a normal run, so the body is done.
                        return done
                    }
                    4 -> {
                        // After onEnd completes on the failure path, the saved failure is
                        // rethrown. If onEnd itself failed, the check throws onEnd's exception
                        // instead.
                        val pending = scratch as Throwable
                        ResultKt.throwOnFailure(result)
                        throw pending
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // The handler is skipped when onStart failed and when it has already run, which is
                // the case on resumption with label 2. Example: a successful resumption at 1 runs
                // the handler, while a resumption at 2 goes straight to onEnd.
                if (failure == null && resumedAt != 2) {
                    try {
                        val handler = receiver as GestureHandler
                        label = 2
                        if (handler.run(session, this) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // The end callback runs on both paths and is awaited.
                if (failure != null) {
                    val onEnd = session.onEnd
                    if (onEnd != null) {
                        // The failure is parked in scratch so that the label 4 branch can rethrow
                        // it after onEnd returns.
                        scratch = failure
                        label = 4
                        if (onEnd.invoke(this) === suspended) {
                            return suspended
                        }
                    }
                    // Reached when onEnd is absent or completed without suspending.
                    throw failure
                }
                val onEnd = session.onEnd ?: return done
                label = 3
                if (onEnd.invoke(this) === suspended) {
                    return suspended
                }
                return done
            }
            0x8 -> {
                val done = Unit
                val idle = 0
                // Case 8 loads the continue-watching list. It fetches the profile's media feed,
                // resolves each in-progress entry in parallel and then publishes the results.
                // loadingCount tells the UI how many entries are pending, and loaded marks that
                // loading has finished.
                var viewModel = receiver as ContinueWatchingViewModel
                val loaded = viewModel.loaded
                val loadingCount = viewModel.loadingCount
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val titles: Any?
                if (label == 2) {
                    // Resumed after the parallel stage: the view model was parked in scratch, and
                    // result is the list of loaded titles.
                    viewModel = scratch as ContinueWatchingViewModel
                    ResultKt.throwOnFailure(result)
                    titles = result
                } else {
                    if (label != 0) {
                        if (label != 1) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                    } else {
                        ResultKt.throwOnFailure(result)
                    }
                    // Any throwable from the fetch becomes a Failure value instead of propagating.
                    // This includes a failed resumption and a null feed, which fails the cast
                    // inside the try.
                    val inProgress: Any? = try {
                        val fetched: Any? = if (label == 0) {
                            val catalog = viewModel.catalog
                            val profileId = viewModel.profileId
                            // scope held the CoroutineScope that was passed to invoke; it is
                            // cleared before suspending.
                            scope = null
                            label = 1
                            // CatalogTask with the profile id runs on the catalog's dispatcher; on
                            // resumption (label 1) its value arrives as result.
                            val value = ContextRunner.withContext(catalog.dispatcher, CatalogTask(catalog, profileId, 1), this)
                            if (value === suspended) {
                                return suspended
                            }
                            value
                        } else {
                            ResultKt.throwOnFailure(result)
                            result
                        }
                        (fetched as MediaFeed).inProgress
                    } catch (e: Throwable) {
                        ResultKt.createFailure(e)
                    }
                    // A failure and a feed whose inProgress list is null both produce null and are
                    // handled the same way.
                    val entries = (if (inProgress is Failure) null else inProgress) as List<*>?
                    if (entries == null) {
                        // Finishing without entries still marks loading as done and leaves items
                        // as they were.
                        loadingCount.value = idle
                        loaded.value = true
                        return done
                    }
                    // The pending count equals the number of entries; with 10 in-progress entries
                    // the count shows 10 until the titles are in.
                    loadingCount.value = entries.size
                    // Load the titles with at most four requests at a time.
                    val semaphore = Semaphore(4)
                    // ParallelBlock is given the entries, the semaphore and the view model, and
                    // coroutineScope waits for all the work it starts.
                    val block = ParallelBlock(entries, semaphore, viewModel, null, 5)
                    scope = null
                    scratch = viewModel
                    label = 2
                    titles = Builders.coroutineScope(block, this)
                    if (titles === suspended) {
                        return suspended
                    }
                }
                // The loaded titles replace items in one assignment, after which the counter goes
                // back to 0.
                viewModel.items.value = titles as List<*>?
                loadingCount.value = idle
                loaded.value = true
                return done
            }
            0x9 -> {
                // Case 9 fetches a home page for a content type and stores its genre rows under
                // that type in genres, as pairs of key and row title. A failed fetch leaves genres
                // unchanged.
                val type = receiver as String
                val viewModel = scope as GenreViewModel
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                }
                val outcome: Any? = try {
                    val fetched: Any? = if (label == 0) {
                        val catalog = viewModel.catalog
                        val language = viewModel.language
                        scratch = null
                        label = 1
                        val value = ContextRunner.withContext(catalog.dispatcher, CatalogQueryTask(catalog, type, language, 0), this)
                        if (value === suspended) {
                            return suspended
                        }
                        value
                    } else {
                        ResultKt.throwOnFailure(result)
                        result
                    }
                    fetched as Home?
                } catch (e: Throwable) {
                    ResultKt.createFailure(e)
                }
                if (outcome !is Failure) {
                    val home = outcome as Home
                    val genres = viewModel.genres
                    val genreRows = ArrayList<Any?>()
                    for (row in home.rows) {
                        val id = (row as Row).id
                        // A row counts as a genre when its id starts with "movie.genre:" for type
                        // "movie", and with "tv.genre:" for any other type; so type "series" also
                        // uses the tv prefix.
                        val prefix = if (type != "movie") "tv" else "movie"
                        if (StringsJvmKt.startsWith(id, prefix + ".genre:")) {
                            genreRows.add(row)
                        }
                    }
                    val named = ArrayList<Any?>(CollectionsKt.collectionSizeOrDefault(genreRows))
                    for (entry in genreRows) {
                        val row = entry as Row
                        val id = row.id
                        // The key is the text after the last colon: "tv.genre:drama" gives
                        // "drama". The prefix check guarantees a colon in the id, so the fallback
                        // to the whole id is not reached.
                        val key = StringsKt.substringAfterLast(':', id, id)
                        val title = row.title
                        named.add(Pair(key, title))
                    }
                    // This replaces any list stored earlier for the same type.
                    genres.put(type, named)
                }
                return Unit
            }
            0xa -> {
                val viewModel = scope as GiftRedeemViewModel
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                }
                val outcome: Any? = try {
                    val fetched: Any? = if (label == 0) {
                        val code = receiver as String
                        val repository = viewModel.repository
                        scratch = null
                        label = 1
                        // MultiTask, given the repository and the code, runs on the repository's
                        // dispatcher.
                        val value = ContextRunner.withContext(repository.dispatcher as CoroutineDispatcher, MultiTask(23, repository, code), this)
                        if (value === suspended) {
                            return suspended
                        }
                        value
                    } else {
                        ResultKt.throwOnFailure(result)
                        result
                    }
                    fetched as Redeemed?
                } catch (e: Throwable) {
                    ResultKt.createFailure(e)
                }
                val failure = Result.exceptionOrNull(outcome)
                if (failure == null) {
                    val redeemed = outcome as Redeemed
                    val text: ResourceText
                    // With an expiry date, the message names the tier and the formatted date;
                    // without one, a plain applied message is used.
                    if (redeemed.premiumUntil != null) {
                        val tierName = redeemed.tierName
                        // An empty tier name is shown as "premium".
                        val tier = if (tierName.length == 0) "premium" else tierName
                        val args = arrayOfNulls<Any>(2)
                        args[0] = tier
                        val premiumUntil = redeemed.premiumUntil!!
                        args[1] = Errors.formatDate(premiumUntil)
                        text = ResourceText(R.string.dorvonor_entry_set_gift_applied, ListsKt.listOf(args))
                    } else {
                        text = ResourceText(R.string.e_gift_applied_plain, ListsKt.listOf(arrayOfNulls<Any>(0)))
                    }
                    viewModel.status.value = SuccessNotice(text)
                    viewModel.code.value = ""
                    viewModel.onRedeemed.invoke()
                } else {
                    // Codes not listed below fall through to the composed generic message.
                    val code = Errors.code(failure)
                    val message: UiText = when (code) {
                        "gift-expired" -> ResourceText(R.string.dorvonor_entry_set_gift_expired, ListsKt.listOf(arrayOfNulls<Any>(0)))
                        "timeout", "network" -> ResourceText(R.string.e_err_offline, ListsKt.listOf(arrayOfNulls<Any>(0)))
                        "gift-unknown" -> ResourceText(R.string.dorvonor_entry_set_gift_unknown, ListsKt.listOf(arrayOfNulls<Any>(0)))
                        "gift-used" -> ResourceText(R.string.dorvonor_entry_set_gift_used, ListsKt.listOf(arrayOfNulls<Any>(0)))
                        "account-required" -> ResourceText(R.string.e_gift_signin, ListsKt.listOf(arrayOfNulls<Any>(0)))
                        "gift-revoked" -> ResourceText(R.string.dorvonor_entry_set_gift_invalid, ListsKt.listOf(arrayOfNulls<Any>(0)))
                        "rate-limited" -> {
                            // Wait time is shown in whole minutes, at least one.
                            val minutes = Math.max(1, Math.ceil((failure as ApiError).retryAfterSeconds / 60.0).toInt())
                            // Example: retryAfterSeconds of 90 gives ceil(1.5) = 2 minutes, and
                            // both 30 and 0 give 1 minute.
                            PluralText(R.plurals.e_gift_wrong_wait, minutes)
                        }
                        "invalid-input" -> ResourceText(R.string.e_gift_enter, ListsKt.listOf(arrayOfNulls<Any>(0)))
                        else -> {
                            // The generic message joins the error's own text, a space, and a
                            // contact line built from a resource with the contact as its argument.
                            val reason = Errors.message(failure)
                            val separator = RawText(" ")
                            val contact = ListsKt.listOf(arrayOf<Any?>("support@streaming.example"))
                            val parts = ListsKt.listOf(arrayOf<UiText>(reason, separator, ResourceText(R.string.e_write_to, contact)))
                            ComposedText(parts)
                        }
                    }
                    // The failure is attached to the notice together with a label naming the
                    // request it came from.
                    val detail = RequestFailure("POST /api/billing/redeem", failure)
                    viewModel.status.value = FailedNotice(message, detail)
                }
                return Unit
            }
            0xb -> {
                // Case 11 loads the full contents of one browse row and appends it to loadedRows.
                // Each completed load consumes one pending row, whether it succeeded or not, and
                // loading is reset at the end.
                val row = receiver as Row
                val viewModel = scope as BrowseViewModel
                val rows = viewModel.rows
                val loadedRows = viewModel.loadedRows
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                }
                val outcome: Any? = try {
                    val fetched: Any? = if (label == 0) {
                        val catalog = viewModel.catalog
                        val id = row.id
                        val language = viewModel.language
                        scratch = null
                        label = 1
                        val value = ContextRunner.withContext(catalog.dispatcher, CatalogQueryTask(catalog, id, language, 2), this)
                        if (value === suspended) {
                            return suspended
                        }
                        value
                    } else {
                        ResultKt.throwOnFailure(result)
                        result
                    }
                    fetched as Row?
                } catch (e: Throwable) {
                    ResultKt.createFailure(e)
                }
                // A failed load counts as having no row.
                val loadedRow = (if (outcome !is Failure) outcome else null) as Row?
                val pendingRows = viewModel.pendingRows
                if (!pendingRows.isEmpty()) {
                    pendingRows.removeFirst()
                }
                // A row with no items is dropped. A kept row takes the requested row's title when
                // its own title is empty, and it always takes the requested row's ranked flag.
                if (loadedRow != null && !loadedRow.items.isEmpty()) {
                    val title = loadedRow.title
                    loadedRows.add(loadedRow.copy(title = if (title.length == 0) row.title else title, ranked = row.ranked))
                }
                // rows is republished from loadedRows only while it holds fewer than 10 rows. At 9
                // rows a new load is published; at 10, later loads reach only loadedRows.
                if ((rows.value as List<*>).size < 10) {
                    rows.value = ListConversions.toList(loadedRows)
                }
                viewModel.loading = false
                return Unit
            }
            0xc -> {
                // Case 12 loads the plan ladder, and receiver is the callback used for an
                // unauthorized answer.
                val viewModel = scope as PlansViewModel
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                }
                val outcome: Any? = try {
                    val fetched: Any? = if (label == 0) {
                        val repository = viewModel.repository
                        scratch = null
                        label = 1
                        val value = ContextRunner.withContext(repository.dispatcher as CoroutineDispatcher, BillingTask(repository, 2), this)
                        if (value === suspended) {
                            return suspended
                        }
                        value
                    } else {
                        ResultKt.throwOnFailure(result)
                        result
                    }
                    fetched as Ladder?
                } catch (e: Throwable) {
                    ResultKt.createFailure(e)
                }
                val onSignedOut = receiver as Function0<*>
                val failure = Result.exceptionOrNull(outcome)
                if (failure == null) {
                    val ladder = outcome as Ladder
                    val selectedPlanId = viewModel.selectedPlanId
                    val ladderState = viewModel.ladder
                    ladderState.value = ladder
                    // A successful load clears any earlier error.
                    viewModel.error.value = null
                    val plans: List<*> = (ladderState.value as Ladder?)?.plans ?: EmptyList
                    // Keep the current selection while it is still offered, else use the default plan.
                    var offered = false
                    // A selection that is still among the plans is kept. A selection that is no
                    // longer offered, or a null selection, becomes ladder.defaultPlanId.
                    for (plan in plans) {
                        if ((plan as LadderPlan).id == selectedPlanId.value as String?) {
                            offered = true
                            break
                        }
                    }
                    if (!offered) {
                        selectedPlanId.value = ladder.defaultPlanId
                    }
                } else if (Errors.isUnauthorized(failure)) {
                    // An unauthorized failure does not set error; it only invokes the callback.
                    onSignedOut.invoke()
                } else {
                    viewModel.error.value = RequestFailure("GET /api/billing/plans", failure)
                }
                return Unit
            }
            0xd -> {
                val done = Unit
                // Case 13 loads the profile's watched and saved media. Saved entries are shown
                // first with any titles already known; then each title is fetched in parallel, and
                // the merged list replaces them.
                var viewModel = receiver as ProfileMediaViewModel
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val merged: Any?
                if (label == 2) {
                    viewModel = scratch as ProfileMediaViewModel
                    ResultKt.throwOnFailure(result)
                    merged = result
                } else {
                    if (label != 0) {
                        if (label != 1) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                    } else {
                        ResultKt.throwOnFailure(result)
                    }
                    val outcome: Any? = try {
                        val fetched: Any? = if (label == 0) {
                            val profiles = viewModel.profiles
                            val profileId = viewModel.profileId
                            scope = null
                            label = 1
                            val value = ContextRunner.withContext(profiles.dispatcher as CoroutineDispatcher, ProfileTask(profiles, profileId, 0), this)
                            if (value === suspended) {
                                return suspended
                            }
                            value
                        } else {
                            ResultKt.throwOnFailure(result)
                            result
                        }
                        fetched as ProfileMedia?
                    } catch (e: Throwable) {
                        ResultKt.createFailure(e)
                    }
                    val failure = Result.exceptionOrNull(outcome)
                    if (failure != null) {
                        // A cancellation is rethrown instead of being shown as a load error.
                        if (failure is CancellationException) {
                            throw failure
                        }
                        val message = MediaUiUtils.errorMessage(failure)
                        // The failure time from Clock.now is stored together with the message and
                        // the cause.
                        val failedAt = (Clock.now.invoke() as Number).toLong()
                        val info = ErrorInfo(message, failure, failedAt)
                        viewModel.state.value = LoadError(info)
                        return done
                    }
                    val media = outcome as ProfileMedia
                    viewModel.watched.value = media.watched
                    // Keep titles already known for saved entries while the rest load.
                    val current = viewModel.currentEntries()
                    // The map is sized from the current entry count, with a floor of 16.
                    val mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(current))
                    val capacity = if (mapCapacity >= 16) mapCapacity else 16
                    val known = LinkedHashMap<String, Any?>(capacity)
                    for (entry in current) {
                        val savedEntry = entry as SavedEntry
                        // The key is the type and the id joined with nothing between them, so type
                        // "tv" and id "5" give "tv5".
                        known.put("${savedEntry.saved.type}${savedEntry.saved.id}", entry)
                    }
                    val saved = media.saved
                    val entries = ArrayList<Any?>(CollectionsKt.collectionSizeOrDefault(saved))
                    for (item in saved) {
                        val previous = known.get("${item.type}${item.id}") as SavedEntry?
                        val title: Title? = if (previous != null) previous.title else null
                        // An item with no previous entry starts with a null title.
                        entries.add(SavedEntry(item, title))
                    }
                    viewModel.savedEntries.value = entries
                    // The state becomes Loaded before the titles are fetched, so the list is
                    // already visible during the second stage.
                    viewModel.state.value = Loaded
                    val pending = media.saved
                    scope = null
                    scratch = viewModel
                    // Label 2 is set before the jobs are launched. Resumption at 2 needs only the
                    // view model from scratch and the list from result.
                    label = 2
                    // Fetch the titles with at most four requests at a time.
                    val semaphore = Semaphore(4)
                    val jobs = ArrayList<Any?>(CollectionsKt.collectionSizeOrDefault(pending))
                    for (item in pending) {
                        // Each job runs SavedTitleLoader in the view model's own coroutine scope
                        // and shares the semaphore of four permits.
                        jobs.add(Builders.async(viewModel.coroutineScope, null, SavedTitleLoader(semaphore, item, viewModel, null), 3))
                    }
                    // awaitAll returns the results in the same order as media.saved.
                    merged = Builders.awaitAll(jobs, this)
                    if (merged === suspended) {
                        return suspended
                    }
                }
                viewModel.savedEntries.value = merged as List<*>?
                return done
            }
            0xe -> {
                // Case 14 turns one progress record into a ProgressEntry by fetching its title. A
                // failure or a null title gives null instead of an exception.
                val progress = receiver as Progress
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                }
                val outcome: Any? = try {
                    val fetched: Any? = if (label == 0) {
                        val viewModel = scope as AccountViewModel
                        val catalog = viewModel.catalog
                        val type = progress.type
                        val id = progress.id
                        val language = viewModel.language
                        scratch = null
                        label = 1
                        // fetchTitle is called directly as a suspending function, with no
                        // dispatcher switch around it here.
                        val value = catalog.fetchTitle(type, id, language, this)
                        if (value === suspended) {
                            return suspended
                        }
                        value
                    } else {
                        ResultKt.throwOnFailure(result)
                        result
                    }
                    fetched as Title?
                } catch (e: Throwable) {
                    ResultKt.createFailure(e)
                }
                val title = (if (outcome is Failure) null else outcome) as Title?
                return if (title != null) ProgressEntry(progress, title) else null
            }
            // Indices 15 to 28 are handled by the private methods below, and each of them follows
            // the same label protocol.
            0xf -> return loadMe(result)
            0x10 -> return loadPersonPage(result)
            0x11 -> return loadBilling(result)
            0x12 -> return loadList(result)
            0x13 -> return checkHandle(result)
            0x14 -> return loadMediaFeed(result)
            0x15 -> return observeHandle(result)
            0x16 -> return cacheEntry(result)
            0x17 -> return hideAfterDelay(result)
            0x18 -> return bringIntoView(result)
            0x19 -> return runAndWait(result)
            0x1a -> return launchSession(result)
            0x1b -> return disposeSubscription(result)
            0x1c -> return disposeCheck(result)
            else -> {
                // Index 29 and above: marks the scrollable state as scrolling while the block from
                // receiver runs with the ScrollScope from scratch. The flag is reset when the
                // block finishes, when it throws on the first call, and when it resumes with a
                // failure.
                val scrolling = (scope as DefaultScrollableState).isScrollingState
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        ResultKt.throwOnFailure(result)
                    } catch (e: Throwable) {
                        scrolling.value = false
                        throw e
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val scrollScope = scratch as ScrollScope?
                    scrolling.value = true
                    try {
                        val block = receiver as Function2<Any?, Any?, Any?>
                        // Label 1 is set first, so that a failed resumption reaches the reset in
                        // the upper branch.
                        label = 1
                        if (block.invoke(scrollScope, this) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        scrolling.value = false
                        throw e
                    }
                }
                // Common end of both branches after a normal finish.
                scrolling.value = false
                return Unit
            }
        }
    }

    /**
     * Index 26: wraps receiver's MutableState and the calling scope's context in a
     * ProduceStateScopeImpl, then runs the producer lambda from scope with it. The body ends when
     * the producer returns.
     */
    private fun launchSession(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ResultKt.throwOnFailure(result)
        } else {
            ResultKt.throwOnFailure(result)
            val coroutineScope = scratch as CoroutineScope
            val producer = scope as Function2<Any?, Any?, Any?>
            val producerScope = ProduceStateScopeImpl(receiver as MutableState, coroutineScope.coroutineContext)
            label = 1
            if (producer.invoke(producerScope, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Index 27: emits the release interaction to the source, then disposes the handle if one was
     * given. The dispose step runs only after emit completes without throwing.
     */
    private fun disposeSubscription(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ResultKt.throwOnFailure(result)
        } else {
            ResultKt.throwOnFailure(result)
            val source = scratch as MutableInteractionSource
            val interaction = scope as ReleaseInteraction
            label = 1
            if (source.emit(interaction, this) === suspended) {
                return suspended
            }
        }
        val handle = receiver as DisposableHandle?
        if (handle != null) {
            handle.dispose()
        }
        return Unit
    }

    /**
     * Index 28: runs the same emit-then-dispose sequence as the previous method, using a cancel
     * interaction.
     */
    private fun disposeCheck(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ResultKt.throwOnFailure(result)
        } else {
            ResultKt.throwOnFailure(result)
            val source = scratch as MutableInteractionSource
            val interaction = scope as CancelInteraction
            label = 1
            if (source.emit(interaction, this) === suspended) {
                return suspended
            }
        }
        val handle = receiver as DisposableHandle?
        if (handle != null) {
            handle.dispose()
        }
        return Unit
    }

    /**
     * Index 15: asks the accounts service to set private mode to the opposite of the current Me
     * value. It then shows a message that matches the mode in the returned Me, or a failure
     * message. The privacy busy key is removed at the end.
     */
    private fun loadMe(result: Any?): Any? {
        val viewModel = scope as AccountViewModel
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            ResultKt.throwOnFailure(result)
        }
        val outcome: Any? = try {
            val fetched: Any? = if (label == 0) {
                val me = receiver as Me
                val accounts = viewModel.accounts
                // Example: when privateMode is true, the request sends false.
                val enablePrivate = !me.privateMode
                scratch = null
                label = 1
                val value = ContextRunner.withContext(accounts.dispatcher as CoroutineDispatcher, AccountTask(accounts, enablePrivate, 1), this)
                if (value === suspended) {
                    return suspended
                }
                value
            } else {
                ResultKt.throwOnFailure(result)
                result
            }
            fetched as Me?
        } catch (e: Throwable) {
            ResultKt.createFailure(e)
        }
        if (outcome !is Failure) {
            val me = outcome as Me
            viewModel.me.value = me
            // The message reflects the returned Me rather than the requested value.
            viewModel.showMessage(Message(null, if (me.privateMode) R.string.d_me_private else R.string.d_me_public, 6))
        }
        val failure = Result.exceptionOrNull(outcome)
        if (failure != null) {
            // A cancellation is rethrown here, so the busy key below is not removed on that path.
            if (failure is CancellationException) {
                throw failure
            }
            viewModel.showMessage(Message(null, R.string.dorvonor_entry_me_failed, 6))
        }
        // SetsKt.minus gives a set without "privacy", which is assigned to the state as a new
        // value.
        val keys = SetsKt.minus(viewModel.busyKeys(), "privacy")
        viewModel.busyKeysState.value = keys
        return Unit
    }

    /**
     * Index 16: fetches the person page on the catalog dispatcher and stores PageLoaded or
     * PageError in the page state.
     */
    private fun loadPersonPage(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val viewModel: PersonViewModel
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // After resuming, the view model is restored from scratch; on the first run it comes
            // from receiver.
            viewModel = scratch as PersonViewModel
        } else {
            ResultKt.throwOnFailure(result)
            viewModel = receiver as PersonViewModel
        }
        val outcome: Any? = try {
            val fetched: Any? = if (label == 0) {
                val catalog = viewModel.catalog as CatalogClient
                val personId = viewModel.personId
                val language = viewModel.language
                // scope held the argument passed to invoke and is cleared before suspending.
                scope = null
                scratch = viewModel
                label = 1
                val value = ContextRunner.withContext(catalog.dispatcher, PersonTask(catalog, personId, language, 1), this)
                if (value === suspended) {
                    return suspended
                }
                value
            } else {
                ResultKt.throwOnFailure(result)
                result
            }
            fetched as PersonPage?
        } catch (e: Throwable) {
            ResultKt.createFailure(e)
        }
        val failure = Result.exceptionOrNull(outcome)
        val state: Any = if (failure == null) {
            PageLoaded(outcome as PersonPage)
        } else {
            PageError(failure)
        }
        (viewModel.page as SnapshotMutableState).value = state
        return Unit
    }

    /**
     * Index 17: fetches billing details and stores them, or stores null after any failure. An
     * unauthorized failure also triggers onSignedOut.
     */
    private fun loadBilling(result: Any?): Any? {
        val viewModel = receiver as BillingViewModel
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        var target: BillingViewModel
        val holder: BillingViewModel
        var failure: Throwable? = null
        var fetched: Any? = null
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            target = scope as BillingViewModel
            holder = scratch as BillingViewModel
            try {
                ResultKt.throwOnFailure(result)
                fetched = result
            } catch (e: Throwable) {
                failure = e
            }
        } else {
            ResultKt.throwOnFailure(result)
            target = viewModel
            holder = viewModel
            try {
                val repository = viewModel.repository
                // Both slots hold the same view model, so either reference is available after
                // resuming.
                scratch = viewModel
                scope = viewModel
                label = 1
                fetched = ContextRunner.withContext(repository.dispatcher as CoroutineDispatcher, BillingTask(repository, 0), this)
                if (fetched === suspended) {
                    return suspended
                }
            } catch (e: Throwable) {
                failure = e
            }
        }
        var billing: Billing? = null
        if (failure == null) {
            try {
                // The cast runs inside its own try, so a result of the wrong type is handled like
                // a failed request.
                billing = fetched as Billing?
            } catch (e: Throwable) {
                failure = e
            }
        }
        if (failure != null) {
            if (Errors.isUnauthorized(failure)) {
                viewModel.onSignedOut.invoke()
            }
            // On failure the stored billing is set to null instead of keeping its earlier value.
            billing = null
            target = holder
        }
        target.billing.value = billing
        return Unit
    }

    /**
     * Index 18: loads the list for listKey. A failure stores an empty list, while a null result is
     * stored as null.
     */
    private fun loadList(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val viewModel: TitleListViewModel
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            viewModel = scratch as TitleListViewModel
        } else {
            ResultKt.throwOnFailure(result)
            viewModel = receiver as TitleListViewModel
        }
        val outcome: Any? = try {
            val fetched: Any? = if (label == 0) {
                val catalog = viewModel.catalog
                val listKey = viewModel.listKey
                scope = null
                scratch = viewModel
                label = 1
                val value = ContextRunner.withContext(catalog.dispatcher, CatalogTask(catalog, listKey, 2), this)
                if (value === suspended) {
                    return suspended
                }
                value
            } else {
                ResultKt.throwOnFailure(result)
                result
            }
            fetched as List<*>?
        } catch (e: Throwable) {
            ResultKt.createFailure(e)
        }
        val items = (if (outcome is Failure) EmptyList else outcome) as List<*>?
        viewModel.items.value = items
        return Unit
    }

    /**
     * Index 19: waits 400 ms, then asks the users service about the handle and stores the handle
     * together with the answer.
     */
    private fun checkHandle(result: Any?): Any? {
        val handle = receiver as String
        val viewModel = scope as HandleViewModel
        // scratch holds the caller's scope; it is written back before the delay and cleared before
        // the service call.
        val coroutineScope = scratch as CoroutineScope?
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val resumedAt = label
        when (resumedAt) {
            0 -> {
                ResultKt.throwOnFailure(result)
                scratch = coroutineScope
                label = 1
                // Wait for typing to settle before checking the handle.
                if (Builders.delay(400L, this) === suspended) {
                    return suspended
                }
            }
            1 -> ResultKt.throwOnFailure(result)
            // Resumed after the service call, so both the wait and the request are skipped.
            2 -> {}
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        val outcome: Any? = try {
            // Reached at label 0 when the delay did not suspend, and at label 1 after it resumed;
            // both go on to make the request.
            val fetched: Any? = if (resumedAt != 2) {
                val users = viewModel.users
                scratch = null
                label = 2
                val value = ContextRunner.withContext(users.dispatcher, HandleTask(users, handle, 6), this)
                if (value === suspended) {
                    return suspended
                }
                value
            } else {
                ResultKt.throwOnFailure(result)
                result
            }
            fetched as HandleCheck?
        } catch (e: Throwable) {
            ResultKt.createFailure(e)
        }
        if (outcome !is Failure) {
            // Storing the handle with the check lets the answer be matched to the handle it was
            // for. A failure leaves the previous pair in place.
            val check = outcome as HandleCheck?
            viewModel.handleCheck.value = Pair(handle, check)
        }
        return Unit
    }

    /**
     * Index 20: loads the profile's media feed and stores it, or stores null after a failure.
     */
    private fun loadMediaFeed(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val viewModel: MediaFeedViewModel
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            viewModel = scratch as MediaFeedViewModel
        } else {
            ResultKt.throwOnFailure(result)
            viewModel = receiver as MediaFeedViewModel
        }
        val outcome: Any? = try {
            val fetched: Any? = if (label == 0) {
                val catalog = viewModel.catalog
                val profileId = viewModel.profileId
                scope = null
                scratch = viewModel
                label = 1
                val value = ContextRunner.withContext(catalog.dispatcher, CatalogTask(catalog, profileId, 1), this)
                if (value === suspended) {
                    return suspended
                }
                value
            } else {
                ResultKt.throwOnFailure(result)
                result
            }
            fetched as MediaFeed?
        } catch (e: Throwable) {
            ResultKt.createFailure(e)
        }
        val feed = (if (outcome !is Failure) outcome else null) as MediaFeed?
        viewModel.feed.value = feed
        return Unit
    }

    /**
     * Index 21: collects a snapshot flow built from the tracked state and hands each value to
     * ValueForwarder, which is also given the producer scope and receiver's MutableState. invoke
     * passes a ProduceStateScopeImpl for this index, and create stores it in scratch.
     */
    private fun observeHandle(result: Any?): Any? {
        val tracked = scope as TrackedState
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ResultKt.throwOnFailure(result)
        } else {
            ResultKt.throwOnFailure(result)
            val producerScope = scratch as ProduceStateScopeImpl
            val flow = SnapshotStateKt.snapshotFlow(StateSelector(14, tracked))
            val collector = ValueForwarder(producerScope, tracked, receiver as MutableState, 2)
            label = 1
            if (flow.collect(collector, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Index 22: requests a session id on the session client's dispatcher. On success it registers
     * the play target under that id and posts SessionCreated on the events channel.
     */
    private fun cacheEntry(result: Any?): Any? {
        val registry = scope as PlayTargetRegistry
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            ResultKt.throwOnFailure(result)
        }
        val outcome: Any? = try {
            val fetched: Any? = if (label == 0) {
                val sessions = registry.services.sessionClient as SessionClient
                scratch = null
                label = 1
                val value = ContextRunner.withContext(sessions.dispatcher, RequestBlock(28, sessions), this)
                if (value === suspended) {
                    return suspended
                }
                value
            } else {
                ResultKt.throwOnFailure(result)
                result
            }
            fetched as String?
        } catch (e: Throwable) {
            ResultKt.createFailure(e)
        }
        val target = receiver as PlayTarget
        if (outcome !is Failure) {
            val sessionId = outcome as String
            // An existing entry with the same id is replaced.
            registry.targets.put(sessionId, target)
            // trySend does not suspend, and its result is not checked.
            registry.events.trySend(SessionCreated(sessionId))
        }
        return Unit
    }

    /**
     * Index 23: sets receiver to false after 4000 ms, but only when it is currently true, the
     * state in scope is null and the player phase is PLAYING. Otherwise nothing changes.
     */
    private fun hideAfterDelay(result: Any?): Any? {
        val visible = receiver as MutableState
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // After the delay resumes, the flag is cleared without checking the conditions again.
            ResultKt.throwOnFailure(result)
            visible.value = false
        } else {
            ResultKt.throwOnFailure(result)
            // Example: with the flag true and the scope state holding any non-null text, there is
            // no wait and the flag stays true.
            if ((visible.value as Boolean) && ((scope as MutableState).value as String?) == null
                && (scratch as PlayerUi).phase == PlayerPhase.PLAYING) {
                label = 1
                if (Builders.delay(4000L, this) === suspended) {
                    return suspended
                }
                visible.value = false
            }
        }
        return Unit
    }

    /**
     * Index 24: turns reads of the State in scope into a snapshot flow and collects it with
     * ScopedCollector, which is also given the animation target and the caller's scope.
     */
    private fun bringIntoView(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ResultKt.throwOnFailure(result)
        } else {
            ResultKt.throwOnFailure(result)
            val coroutineScope = scratch as CoroutineScope
            val state = scope as State
            val flow = SnapshotStateKt.snapshotFlow(StateReader(state, 1))
            val collector = ScopedCollector(3, receiver as AnimationTarget, coroutineScope)
            label = 1
            if (flow.collect(collector, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Index 25: hands the caller's scope, the frame clock owner and this continuation to
     * RecomposeLoop.run. The body finishes only when that continuation is resumed, which returns
     * Unit through label 1.
     */
    private fun runAndWait(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ResultKt.throwOnFailure(result)
            return Unit
        }
        ResultKt.throwOnFailure(result)
        val coroutineScope = scratch as CoroutineScope
        val loop = scope as RecomposeLoop
        val clockOwner = receiver as FrameClockOwner
        label = 1
        // The result of run is ignored; this coroutine always reports itself suspended here.
        loop.run(coroutineScope, clockOwner, this)
        return suspended
    }

    /**
     * Entry point: p1 is the block's argument and p2 the completion. Index 21 is tested before the
     * 0..28 range, so it gets a ProduceStateScopeImpl, and 29 gets a ScrollScope. The body runs on
     * a new instance from create, so this object's own label is left unchanged.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val value: Any? = when (resumeIndex) {
            21 -> p1 as ProduceStateScopeImpl?
            in 0..28 -> p1 as CoroutineScope?
            else -> p1 as ScrollScope?
        }
        return (create(p2 as Continuation<Any?>?, value) as AppCoroutine)
            .invokeSuspend(Unit)
    }

    /**
     * Copies the captured slots into a new instance with the same index and puts value where that
     * body reads it. Indices 8, 13, 16, 18 and 20 take it in scope and the other indices that use
     * it take it in scratch; indices 1, 3, 5, 6, 7, 17, 23, 27 and 28 ignore it.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        return when (resumeIndex) {
            // Index 0 uses the two-capture constructor, so the holder goes to scope and the
            // focused state to receiver.
            0 -> AppCoroutine(scope as FocusedItemHolder, receiver as MutableState, completion, 0)
            // The four-argument MutableState constructor takes the list as scratch, followed by
            // receiver and then scope.
            1 -> AppCoroutine(scratch as List<*>?, receiver as MutableState, scope as MutableState, completion, 1)
            2 -> AppCoroutine(scope as FlowCollector, receiver as ChannelFlow, completion, 2).apply { scratch = value }
            3 -> AppCoroutine(scratch as BringIntoViewResponderNode, scope as LayoutCoordinates, receiver as RectProvider, completion, 3)
            4 -> AppCoroutine(scope as RealImageLoader, receiver as ImageRequest, completion, 4).apply { scratch = value }
            5 -> AppCoroutine(scope as AsyncImagePainter, receiver as PainterInput, completion, 5)
            6 -> AppCoroutine(receiver as Channel, completion, 6)
            7 -> AppCoroutine(scope as GestureSession, receiver as GestureHandler, completion, 7)
            8 -> AppCoroutine(receiver as ContinueWatchingViewModel, completion, 8).apply { scope = value }
            9 -> AppCoroutine(scope as GenreViewModel, receiver as String, completion, 9).apply { scratch = value }
            10 -> AppCoroutine(scope as GiftRedeemViewModel, receiver as String, completion, 10).apply { scratch = value }
            11 -> AppCoroutine(scope as BrowseViewModel, receiver as Row, completion, 11).apply { scratch = value }
            12 -> AppCoroutine(scope as PlansViewModel, receiver as Function0<*>, completion, 12).apply { scratch = value }
            13 -> AppCoroutine(receiver as ProfileMediaViewModel, completion, 13).apply { scope = value }
            14 -> AppCoroutine(scope as AccountViewModel, receiver as Progress, completion, 14).apply { scratch = value }
            15 -> AppCoroutine(scope as AccountViewModel, receiver as Me, completion, 15).apply { scratch = value }
            16 -> AppCoroutine(receiver as PersonViewModel, completion, 16).apply { scope = value }
            17 -> AppCoroutine(receiver as BillingViewModel, completion, 17)
            18 -> AppCoroutine(receiver as TitleListViewModel, completion, 18).apply { scope = value }
            19 -> AppCoroutine(scope as HandleViewModel, receiver as String, completion, 19).apply { scratch = value }
            20 -> AppCoroutine(receiver as MediaFeedViewModel, completion, 20).apply { scope = value }
            21 -> AppCoroutine(scope as TrackedState, receiver as MutableState, completion, 21).apply { scratch = value }
            22 -> AppCoroutine(scope as PlayTargetRegistry, receiver as PlayTarget, completion, 22).apply { scratch = value }
            // Uses the same constructor as index 1, with the player UI as scratch.
            23 -> AppCoroutine(scratch as PlayerUi, receiver as MutableState, scope as MutableState, completion, 23)
            24 -> AppCoroutine(scope as State, receiver as AnimationTarget, completion, 24).apply { scratch = value }
            25 -> AppCoroutine(scope as RecomposeLoop, receiver as FrameClockOwner, completion, 25).apply { scratch = value }
            26 -> AppCoroutine(scope as Function2<*, *, *>, receiver as MutableState, completion, 26).apply { scratch = value }
            27 -> AppCoroutine(scratch as MutableInteractionSource, scope as ReleaseInteraction, receiver as DisposableHandle?, completion, 27)
            28 -> AppCoroutine(scratch as MutableInteractionSource, scope as CancelInteraction, receiver as DisposableHandle?, completion, 28)
            else -> AppCoroutine(scope as DefaultScrollableState, receiver as Function2<*, *, *>, completion, 29).apply { scratch = value }
        }
    }
}
