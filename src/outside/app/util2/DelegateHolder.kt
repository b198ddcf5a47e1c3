/*
 * One class plays many small roles chosen by its constructor: each secondary constructor stores a
 * role number in kind and the matching object in delegate. Most interface methods and helpers then
 * cast delegate to the type their role needs, so calling a member that doesn't match the
 * constructor used fails at the cast. The animation-spec members forward to a wrapped
 * VectorizedFloatAnimationSpec. newCacheKey and getCacheValue work as a pair: the first builds a
 * memory-cache key from a RealImageLoader's keyers, and the second looks that key up and checks
 * the cached image against the request. The drawing helpers change a DrawContext's size or canvas
 * transform, and runAndWatch may swap delegate for a promoted subscription manager.
 */
package app.util2

import android.app.Notification
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Region
import android.os.Build
import android.os.Looper

import app.animation.AnimationVector
import app.animation.FloatAnimationSpec
import app.animation.FloatSpringSpec
import app.animation.VectorizedFiniteAnimationSpec
import app.artwork.ArtImageLoaders
import app.artwork.ArtRequest
import app.artwork.ImageKeyer
import app.plans.isHardwareConfig
import base.Function
import channels.SubscriptionKey
import collect.EntryTransformer
import collect.TransformedEntry
import concurrent.ListenableFuture
import core.BitmapImage
import core.EventListener
import core.ImageUtils
import core.RealImageLoader
import core.Uri
import drawscope.DrawContext
import futures.Futures
import geometry.Offset
import geometry.Size as GeometrySize
import gestures.FlingCalculator
import gestures.FlingDefaults
import graphics.Preconditions
import memory.MemoryCacheKey
import memory.MemoryCacheValue
import okio.Path.Companion.toPath
import placement.PopupPlacement
import popup.PopupPositionProvider
import request.AndroidRequestKeys
import request.CachePolicy
import request.ImageRequest
import request.Options
import request.RequestKeys
import runtime.ChannelSubscription
import runtime.MultiChannelSubscriptionManager
import runtime.RuntimeFailures
import runtime.RuntimeHandle
import runtime.SingleChannelSubscriptionManager
import search.SearchSession
import service.RequestService
import session.MediaSession
import session.MediaSessionService
import shared.VectorizedFloatAnimationSpec
import sizes.Dimension
import sizes.Precision
import sizes.Scale
import sizes.Size
import snapshots.Snapshot
import snapshots.Snapshots
import subscriptions.SubscriptionManager
import unit.Density
import unit.IntOffset
import unit.IntRect
import unit.IntSize
import unit.LayoutDirection

import java.io.FileNotFoundException

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tv.dorvonor.core.net.SearchClock

// What stays out of this file (the holder and its billing-preferences role, kind 4, are in
// src/main/java/app/util2/DelegateHolder.kt): the library roles and the search clock; see the README.
/**
 * Shared implementation of several small roles; [kind] tells which role an instance plays
 * and [delegate] holds the state for that role.
 */
@Suppress("UNCHECKED_CAST")
open class DelegateHolder(@JvmField val kind: Int) :
    StateChangeDelegate,
    Function<Any?, Any?>,
    EntryTransformer<Any?, Any?, Any?>,
    SearchClock,
    VectorizedFiniteAnimationSpec<AnimationVector>,
    PopupPositionProvider {

    /**
     * Set by the secondary constructors and read through unchecked casts. Besides the
     * constructors, only runAndWatch assigns it, when it replaces a single-channel manager with a
     * promoted one.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Forwards to the VectorizedFloatAnimationSpec that the kind-19 constructor builds; the other
     * animation-spec overrides below forward the same way.
     */
    override val isInfinite: Boolean
        get() = (delegate as VectorizedFloatAnimationSpec<AnimationVector>).isInfinite

    /**
     * The task runs in the SearchSession's scope after a cancellable delay. Calling the returned
     * lambda before the delay ends cancels the job, so the task never runs.
     */
    override fun after(delayMillis: Long, task: () -> Unit): () -> Unit {
        val job = (delegate as SearchSession).scope.launch {
            delay(delayMillis)
            task()
        }
        return { job.cancel() }
    }

    /**
     * input must be a Map.Entry. The result pairs that entry with the delegate's EntryTransformer
     * in a TransformedEntry.
     */
    override fun apply(input: Any?): Any? {
        val entry = input as Map.Entry<Any?, Any?>
        val transformer = delegate as EntryTransformer<Any?, Any?, Any?>
        return TransformedEntry(entry, transformer)
    }

    /**
     * The delegate lambda is called on every positioning pass, so a changing offset moves the
     * popup. For example, anchor left 100 with offset x 8 passes 108 to alignInWindow. The
     * horizontal call passes whether the layout is left-to-right, and the vertical call always
     * passes true.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val offset = (delegate as () -> IntOffset).invoke()
        return IntOffset(
            PopupPlacement.alignInWindow(
                anchorBounds.left + offset.x,
                popupContentSize.width,
                windowSize.width,
                layoutDirection == LayoutDirection.Ltr,
            ),
            PopupPlacement.alignInWindow(
                anchorBounds.top + offset.y,
                popupContentSize.height,
                windowSize.height,
                true,
            ),
        )
    }

    /**
     * work runs synchronously on the caller's thread, and the session's query is captured right
     * after it. done gets true only if the query still equals that capture when the launched
     * coroutine runs. For example, a query changed from "a" to "ab" in between gives false.
     */
    override fun background(work: () -> Unit, done: (Boolean) -> Unit) {
        work()
        val session = delegate as SearchSession
        val query = session.query
        session.scope.launch {
            done(session.query == query)
        }
    }

    /**
     * This handler and the state and progress handlers below do nothing, whatever the kind.
     */
    override fun onEvent(eventId: Int) {
    }

    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector,
    ): AnimationVector =
        (delegate as VectorizedFloatAnimationSpec<AnimationVector>)
            .getValueFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity)

    /**
     * The key is ignored, and only the value goes through the delegate Function.
     */
    override fun transformEntry(key: Any?, value: Any?): Any? =
        (delegate as Function<Any?, Any?>).apply(value)

    override fun onStateChanged(newState: Int) {
    }

    override fun onProgress(progressKey: Int, progressValue: Float) {
    }

    /**
     * Only checks that delegate is a RuntimeHandle; it fails at the cast otherwise and returns
     * nothing.
     */
    fun checkHandle() {
        delegate as RuntimeHandle
    }

    /** Returns the float spec for the given dimension of the animated vector. */
    fun get(index: Int): FloatAnimationSpec =
        when (kind) {
            // Kind 16 holds one spring per dimension, so index picks that dimension's spring and
            // must be below the array size.
            16 -> (delegate as Array<FloatSpringSpec>)[index]
            // Kind 17 shares a single spring across all dimensions, so index is ignored.
            17 -> delegate as FloatSpringSpec
            else -> delegate as FloatAnimationSpec
        }

    /**
     * Returns null when memory-cache reads are disabled, when the loader has no memory cache, on a
     * miss, or when the cached image fails the validity check below. Otherwise it returns the
     * cached value for reuse.
     */
    fun getCacheValue(request: ImageRequest, cacheKey: MemoryCacheKey, size: Size, scale: Scale): MemoryCacheValue? {
        val memoryCachePolicy = request.memoryCachePolicy
        val precision = request.precision
        if (memoryCachePolicy.readEnabled) {
            val memoryCache = (delegate as RealImageLoader).memoryCache()
            var cacheValue: MemoryCacheValue?
            if (memoryCache != null) {
                // Both lookups, and any removal, happen under the cache's lock, so no other thread
                // can change the entries between finding and removing one.
                synchronized(memoryCache.lock) {
                    val strongEntry = memoryCache.strongMemoryCache.cache.map[cacheKey]
                    cacheValue = if (strongEntry != null) {
                        MemoryCacheValue(strongEntry.image, strongEntry.extras)
                    } else {
                        null
                    }
                    // The weak cache is consulted only when the strong cache misses.
                    if (cacheValue == null) {
                        val weakMemoryCache = memoryCache.weakMemoryCache
                        val entries = weakMemoryCache.cache[cacheKey]
                        if (entries != null) {
                            val count = entries.size
                            var index = 0
                            // Returns the first entry whose weak reference still holds an image
                            // and skips cleared ones. For example, the list [cleared, live] yields
                            // the second entry.
                            while (true) {
                                if (index >= count) {
                                    cacheValue = null
                                    break
                                }
                                val entry = entries[index]
                                val image = entry.image.get()
                                cacheValue = if (image != null) {
                                    MemoryCacheValue(image, entry.extras)
                                } else {
                                    null
                                }
                                if (cacheValue != null) {
                                    break
                                }
                                index++
                            }
                            // Runs after every weak lookup that found a list, whether or not it
                            // hit.
                            weakMemoryCache.cleanUpIfNecessary()
                        } else {
                            cacheValue = null
                        }
                    }
                    // Values whose image can't be shared are taken out of the cache.
                    val found = cacheValue
                    if (found != null && !found.image.shareable) {
                        // The same monitor is already held by the outer block; JVM monitors are
                        // re-entrant, so this nesting doesn't block.
                        synchronized(memoryCache.lock) {
                            val strongCache = memoryCache.strongMemoryCache.cache
                            val removed = strongCache.map.remove(cacheKey)
                            if (removed != null) {
                                // The strong cache's currentSize drops by the removed entry's
                                // safeSizeOf. entryRemoved is then told with null as the new
                                // value.
                                strongCache.currentSize = strongCache.size() - strongCache.safeSizeOf(cacheKey, removed)
                                strongCache.entryRemoved(cacheKey, removed, null)
                            }
                            memoryCache.weakMemoryCache.cache.remove(cacheKey)
                        }
                    }
                }
            } else {
                cacheValue = null
            }
            val value = cacheValue
            if (value != null) {
                val image = value.image
                val bitmapImage = image as? BitmapImage
                // The block yields false to reject the cached value; a rejected value makes the
                // method return null.
                val valid = run validity@{
                    if (bitmapImage != null) {
                        val config = bitmapImage.bitmap.config
                        // A bitmap in a hardware config is rejected when the request's
                        // allowHardware extra is false. A null config is checked as ARGB_8888.
                        if (isHardwareConfig(config ?: Bitmap.Config.ARGB_8888) &&
                            !(ImageUtils.requestExtra(request, AndroidRequestKeys.allowHardware) as Boolean)
                        ) {
                            return@validity false
                        }
                    }
                    // Keys that newCacheKey gave a "coil#size" extra match only on the exact size
                    // string, and the dimension checks are skipped.
                    val sizeKey = cacheKey.extras["coil#size"]
                    if (sizeKey != null) {
                        return@validity sizeKey == size.toString()
                    }
                    val isSampled = value.extras["coil#is_sampled"] as? Boolean
                    // Dimensions are checked when the value was sampled, or when a concrete size
                    // is requested with a precision other than INEXACT; the && binds tighter than
                    // the ||. Any other case is accepted.
                    if ((isSampled ?: false) || size != Size.ORIGINAL && precision != Precision.INEXACT) {
                        val width = image.width
                        val height = image.height
                        val maxSize = if (image is BitmapImage) {
                            ImageUtils.requestExtra(request, RequestKeys.maxBitmapSize) as Size
                        } else {
                            Size.ORIGINAL
                        }
                        val requestWidth = size.width
                        val maxWidth = maxSize.width
                        // Each target side is the smaller of the requested and maximum pixel
                        // sizes. A side that isn't in pixels counts as Int.MAX_VALUE.
                        val dstWidth = Math.min(
                            if (requestWidth is Dimension.Pixels) requestWidth.px else Int.MAX_VALUE,
                            if (maxWidth is Dimension.Pixels) maxWidth.px else Int.MAX_VALUE,
                        )
                        val requestHeight = size.height
                        val maxHeight = maxSize.height
                        val dstHeight = Math.min(
                            if (requestHeight is Dimension.Pixels) requestHeight.px else Int.MAX_VALUE,
                            if (maxHeight is Dimension.Pixels) maxHeight.px else Int.MAX_VALUE,
                        )
                        // Example: a cached 200x100 image with target 100x100 gives a width
                        // multiplier of 0.5 and a height multiplier of 1.0.
                        var multiplier = dstWidth.toDouble() / width
                        val heightMultiplier = dstHeight.toDouble() / height
                        val difference: Int
                        // If either target side is unbounded, FIT is used whatever scale says.
                        // With the 200x100 example, FIT picks width (0.5 < 1.0): difference 100,
                        // multiplier 0.5. FILL picks height: difference 0, multiplier 1.0.
                        when (if (dstWidth != Int.MAX_VALUE && dstHeight != Int.MAX_VALUE) scale else Scale.FIT) {
                            Scale.FILL -> if (multiplier > heightMultiplier) {
                                difference = Math.abs(dstWidth - width)
                            } else {
                                difference = Math.abs(dstHeight - height)
                                multiplier = heightMultiplier
                            }
                            Scale.FIT -> if (multiplier < heightMultiplier) {
                                difference = Math.abs(dstWidth - width)
                            } else {
                                difference = Math.abs(dstHeight - height)
                                multiplier = heightMultiplier
                            }
                        }
                        // A difference of at most one pixel always passes. Otherwise EXACT needs a
                        // multiplier of exactly 1.0, and INEXACT needs at most 1.0. In the FIT
                        // example, EXACT rejects and INEXACT accepts.
                        if (difference > 1) {
                            when (precision) {
                                Precision.EXACT -> if (multiplier != 1.0) {
                                    return@validity false
                                }
                                Precision.INEXACT -> if (!(multiplier <= 1.0)) {
                                    return@validity false
                                }
                            }
                        }
                        true
                    } else {
                        true
                    }
                }
                if (valid) {
                    return value
                }
            }
        }
        return null
    }

    /**
     * Example: a 100x50 size with insets 10, 5, 20, 5 becomes 70x40, with the origin moved by (10,
     * 5). If the insets exceed the size, the throw comes before the size or canvas is changed.
     */
    fun inset(left: Float, top: Float, right: Float, bottom: Float) {
        val drawContext = delegate as DrawContext
        val canvas = drawContext.canvas
        val width = drawContext.size.width - (right + left)
        val height = drawContext.size.height - (bottom + top)
        val newSize = GeometrySize(width, height)
        if (!(newSize.width >= 0.0f && newSize.height >= 0.0f)) {
            Preconditions.throwIllegalArgumentException("Width and height must be greater than or equal to zero")
        }
        drawContext.size = newSize
        canvas.translate(left, top)
    }

    override fun getEndVelocity(
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector,
    ): AnimationVector =
        (delegate as VectorizedFloatAnimationSpec<AnimationVector>)
            .getEndVelocity(initialValue, targetValue, initialVelocity)

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector,
    ): AnimationVector =
        (delegate as VectorizedFloatAnimationSpec<AnimationVector>)
            .getVelocityFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity)

    override fun getDurationNanos(
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector,
    ): Long =
        (delegate as VectorizedFloatAnimationSpec<AnimationVector>)
            .getDurationNanos(initialValue, targetValue, initialVelocity)

    /**
     * Keyers are tried in list order, and only those whose class accepts data are called. A
     * matching keyer that returns null lets later keyers try. Returns null when the policy is
     * DISABLED or no keyer produces a key.
     */
    fun newCacheKey(request: ImageRequest, data: Any, options: Options, eventListener: EventListener): MemoryCacheKey? {
        val memoryCachePolicy = request.memoryCachePolicy
        val extras = request.memoryCacheKeyExtras
        if (memoryCachePolicy != CachePolicy.DISABLED) {
            val keyers = (delegate as RealImageLoader).components.keyers
            var key: String? = null
            for (index in 0 until keyers.size) {
                val pair = keyers[index]
                val keyer = pair.first as ImageKeyer
                if (pair.second.isInstance(data)) {
                    // Kind 0 keys an ArtRequest by its pixel width, or by 0 when the width isn't
                    // in pixels.
                    key = when (keyer.kind) {
                        0 -> {
                            val artRequest = data as ArtRequest
                            val width = options.size.width
                            ArtImageLoaders.cacheKey(artRequest, if (width is Dimension.Pixels) width.px else 0)
                        }
                        1 -> {
                            val uri = data as Uri
                            // Resource URIs get uiMode masked with 0x30 appended, so resources
                            // that differ in those configuration bits get separate keys.
                            if (uri.scheme == "android.resource") {
                                val configuration: Configuration = options.context.resources.configuration
                                "$uri:${configuration.uiMode and 0x30}"
                            } else {
                                null
                            }
                        }
                        2 -> {
                            val uri = data as Uri
                            val scheme = uri.scheme
                            // URIs with a scheme other than file, or with no path, get no key.
                            if (scheme != null && scheme != "file" || uri.path == null) {
                                null
                            } else if (uri.scheme == "file" &&
                                ImageUtils.pathSegments(uri).firstOrNull() == "android_asset" ||
                                !(ImageUtils.optionsExtra(options, RequestKeys.addLastModifiedToFileCacheKey) as Boolean)
                            ) {
                                // File URIs whose first path segment is android_asset get no key,
                                // and so does any URI when addLastModifiedToFileCacheKey is false,
                                // by the || precedence.
                                null
                            } else {
                                val filePath = ImageUtils.toFilePath(uri)
                                if (filePath != null) {
                                    val fileSystem = options.fileSystem
                                    val path = filePath.toPath()
                                    // A missing file throws instead of returning null. Appending
                                    // the modification time, as in "uri-12345", gives an edited
                                    // file a new key.
                                    val metadata = fileSystem.metadataOrNull(path)
                                        ?: throw FileNotFoundException("no such file: $path")
                                    "$uri-${metadata.lastModifiedAtMillis}"
                                } else {
                                    null
                                }
                            }
                        }
                        else -> (data as Uri).value
                    }
                    if (key != null) {
                        break
                    }
                }
            }
            if (key == null) {
                return null
            }
            // With transformations present, the requested size is added to a copy of the extras,
            // so getCacheValue later accepts only that exact size.
            if (!(ImageUtils.requestExtra(request, RequestKeys.transformations) as List<*>).isEmpty()) {
                val map = extras.toMutableMap()
                map["coil#size"] = options.size.toString()
                return MemoryCacheKey(key, map)
            }
            return MemoryCacheKey(key, extras)
        }
        return null
    }

    /**
     * Does work only on SDK 31 and 32; on every other version it returns an already completed
     * true.
     */
    fun onPlayRequested(session: MediaSession): ListenableFuture<Boolean> {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 31 && sdkInt < 33) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Re-run on the main thread and hand back its result.
                val handler = (delegate as MediaSessionService).mainHandler
                return Futures.submitAsync({ onPlayRequested(session) }, { handler.post(it) })
            }
            // If the service hasn't started in the foreground, the notification update is
            // requested with true, and its future becomes the result.
            if (!MediaSessionService.notificationManagerOf(delegate as MediaSessionService).startedInForeground) {
                return (delegate as MediaSessionService).onUpdateNotificationInternal(session, true)
            }
            return Futures.immediateFuture(true)
        }
        return Futures.immediateFuture(true)
    }

    /**
     * Fails when delegate is null, meaning the manager was disposed. The block's reads are
     * recorded under key through a nested snapshot.
     */
    fun runAndWatch(key: SubscriptionKey, block: () -> Any?): Any? {
        if ((delegate as SubscriptionManager?) == null) {
            RuntimeFailures.fail("Called runAndWatch on a manager that has been disposed of")
        }
        val manager = delegate as SubscriptionManager?
        if (manager is SingleChannelSubscriptionManager) {
            val channel = manager.channel
            // A second channel turns the single-channel manager into a multi-channel one.
            if (channel != null && !channel.equals(key)) {
                val promoted = MultiChannelSubscriptionManager()
                val currentChannel = manager.channel
                if (currentChannel == null) {
                    RuntimeFailures.fail(
                        "promote must only be called when a manager is managing subscriptions for one channel and needs to start managing them for a second"
                    )
                }
                val subscribers = manager.subscribers
                val subscriptions = promoted.subscriptions
                // A null subscribers list means the single subscriber is held in subscriber, which
                // must then be non-null.
                if (subscribers == null) {
                    subscriptions.add(ChannelSubscription(manager.subscriber!!, currentChannel))
                } else {
                    subscribers.forEach { subscriber ->
                        subscriptions.add(ChannelSubscription(subscriber, currentChannel))
                    }
                }
                promoted.commitSubscriptions()
                // The old manager is disposed only after its subscriptions are copied into the
                // promoted manager and committed. Later calls then use the multi-channel manager
                // through delegate.
                manager.dispose()
                delegate = promoted
            }
        }
        val current = (delegate as SubscriptionManager?)!!
        val readObserver = current.readObserverFor(key)
        val snapshot = Snapshots.current().takeNestedSnapshot(readObserver)
        current.onBeginWatch(key)
        val result = try {
            // The previous snapshot is restored and the nested one disposed even if block throws.
            // In that case commitSubscriptions is skipped.
            val previous = snapshot.makeCurrent()
            try {
                block()
            } finally {
                Snapshot.restoreCurrent(previous)
            }
        } finally {
            snapshot.dispose()
        }
        current.commitSubscriptions()
        return result
    }

    /**
     * Translating to the pivot, scaling, then translating back keeps the pivot fixed. With pivot
     * (50, 50) and scale 2, (60, 50) maps to (70, 50).
     */
    fun scale(scaleX: Float, scaleY: Float, pivot: Offset) {
        val canvas = (delegate as DrawContext).canvas
        canvas.translate(pivot.x, pivot.y)
        canvas.scale(scaleX, scaleY)
        canvas.translate(-pivot.x, -pivot.y)
    }

    /**
     * Needs the Region made by the no-argument constructor.
     */
    fun setBounds(rect: IntRect) {
        (delegate as Region).set(rect.left, rect.top, rect.right, rect.bottom)
    }

    fun translate(left: Float, top: Float) {
        (delegate as DrawContext).canvas.translate(left, top)
    }

    /**
     * Kind 15 starts with an empty Region for setBounds.
     */
    constructor() : this(15) {
        delegate = Region()
    }

    /**
     * Kind 14 holds a FlingCalculator using the default scroll friction and the given density.
     */
    constructor(density: Density) : this(14) {
        delegate = FlingCalculator(FlingDefaults.scrollFriction, density)
    }

    /**
     * Kind 13 keeps the loader for newCacheKey and getCacheValue.
     */
    constructor(imageLoader: RealImageLoader, requestService: RequestService) : this(13) {
        delegate = imageLoader
    }

    constructor(notification: Notification) : this(22) {
        delegate = notification
    }

    /**
     * Kind 19 wraps a per-dimension holder (kind 16) when a threshold is given and a single-spring
     * holder (kind 17) otherwise. The animation-spec overrides forward to the
     * VectorizedFloatAnimationSpec built here.
     */
    constructor(dampingRatio: Float, stiffness: Float, visibilityThreshold: AnimationVector?) : this(19) {
        val animations = if (visibilityThreshold != null) {
            DelegateHolder(visibilityThreshold, dampingRatio, stiffness)
        } else {
            DelegateHolder(dampingRatio, stiffness)
        }
        delegate = VectorizedFloatAnimationSpec<AnimationVector>(animations)
    }

    /** One spring per dimension of [visibilityThreshold]. */
    constructor(visibilityThreshold: AnimationVector, dampingRatio: Float, stiffness: Float) : this(16) {
        // One spring per vector component, each using that component's visibility threshold.
        val count = visibilityThreshold.size
        delegate = Array(count) { index ->
            FloatSpringSpec(dampingRatio, stiffness, visibilityThreshold[index])
        }
    }

    constructor(dampingRatio: Float, stiffness: Float) : this(17) {
        // Kind 17 uses 0.01f as the threshold for every dimension.
        delegate = FloatSpringSpec(dampingRatio, stiffness, 0.01f)
    }
}
