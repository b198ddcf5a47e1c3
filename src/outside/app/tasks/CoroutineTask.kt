/*
 * Runs one of many suspend jobs chosen by caseId. These include flow sharing, cancel-previous
 * execution, recomposition, an access check, concurrent row, progress and liked-title lookups,
 * device removal, search, animation and text classification. As with a single-purpose template,
 * invoke has create build a fresh copy that receives the call argument and then runs invokeSuspend
 * on it. Some cases build further instances themselves: case 1 feeds commands to case 0 tasks,
 * case 7 starts one case 6 task per row, and case 10 starts one case 9 task per like.
 */
package app.tasks

import android.content.SharedPreferences
import android.graphics.Rect
import android.view.ScrollCaptureSession
import android.view.textclassifier.TextClassifier
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import k2.b1_2
import app.player.ProfileState2
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import l2.f3_2
import l2.g2
import l2.p0_2
import app.actions.SearchRepository
import app.account.AccessCheck
import app.account.AccessState
import app.account.BillFailure
import app.account.BillPending
import app.account.BillRedirect
import app.account.CheckoutErrors
import app.account.Clock
import app.account.ContinueWatching
import app.account.DeviceSettingsViewModel
import app.account.FailureDetail
import app.account.LadderPlanState
import app.account.LikedTitle
import app.account.LoadFailure
import app.account.LoadState
import app.account.Notice
import app.account.ProgressLookup
import app.account.ScopeCall
import app.account.SocialViewModel
import app.account.UiText
import app.account.Words
import app.model.Room2
import tv.dorvonor.core.net.Allowance
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.CheckoutReply
import tv.dorvonor.core.net.Device
import tv.dorvonor.core.net.Home
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.LadderPlan
import tv.dorvonor.core.net.Liked
import tv.dorvonor.core.net.Progress
import tv.dorvonor.core.net.Rail
import tv.dorvonor.core.net.Row
import tv.dorvonor.core.net.isSubscriptionPlan
import tv.dorvonor.core.net.safeCheckoutUrl
import tv.dorvonor.tv.R
import u0.r1_2
import u0.s1_2
import u0.u0_2
import x.m2
import x.o2_2
import x.z1_2

/**
 * The four untyped slots are cast per case to the types that case expects, so a wrong type only
 * fails, with ClassCastException, when that case runs.
 */
class CoroutineTask private constructor(
    val caseId: Int,
    val capture: Any?,
    var input: Any?,
    var holder: Any?,
    var scope: Any?,
    ) : suspend (Any?) -> Any? {

    /**
     * These constructors take the slots in the reverse of the primary order and end with caseId;
     * any slot they do not take starts as null.
     */
    constructor(capture: Any?, caseId: Int) : this(caseId, capture, null, null, null)

    constructor(input: Any?, capture: Any?, caseId: Int) : this(caseId, capture, input, null, null)

    constructor(holder: Any?, input: Any?, capture: Any?, caseId: Int) :
        this(caseId, capture, input, holder, null)

    constructor(scope: Any?, holder: Any?, input: Any?, capture: Any?, caseId: Int) :
        this(caseId, capture, input, holder, scope)

    /**
     * Builds a case 2 task: running tracks the active run, transform derives that run's value from
     * the scope, and block runs with it.
     */
    constructor(transform: (Any?) -> Any?, running: AtomicReference<*>, block: suspend (Any?) -> Any?) :
        this(2, block, running, transform, null)

    /**
     * Builds a case 17 task with runner in input and block in capture.
     */
    constructor(runner: t0.r_2, block: suspend (Any?) -> Any?) : this(17, block, runner, null, null)

        /**
         * Case 14 runs the query on the repository's dispatcher. A successful result is posted to
         * the store as Room2, while any failure only sets the failed flag to true and posts
         * nothing.
         */
        private suspend fun reportResult(): Any? {
            val holder = holder as ProfileState2
            val query = input as String
            val text = runCatching {
                val repository = holder.services.repository as SearchRepository
                withContext(repository.dispatcher, app.ui.RepositoryCall(24, repository, query)) as String
            }
            val failed = capture as u0_2
            if (text.exceptionOrNull() == null) {
                holder.store.post(Room2(text.getOrThrow()))
            } else {
                failed.value = true
            }
            return Unit
        }
        /**
         * Case 16 has no normal exit: the loop ends only when a call inside it throws, for example
         * on cancellation. scaleRef starts at 1.0f.
         */
        private suspend fun pollUntilReady(): Any? {
            val scope = scope as CoroutineScope
            val scaleRef = kotlin.jvm.internal.r_2()
            scaleRef.i = 1.0f
            while (true) {
                t.d_2.o(cb.n_2(input as u0_2, capture as t.b0_2, scaleRef, scope, 6))
                // A zero scale waits until the flow reports a usable value again.
                if (scaleRef.i == 0.0f) {
                    v_2.f(u0.p_2.D(ScopeCall(5, scope)), t.a0_2(2, null))
                }
            }
        }
        /**
         * The runner's cached classifier is read while runner.e is held. When it is null or
         * destroyed, another one is obtained through y9.z_2.A with 300L. lock.g runs in finally,
         * so it follows lock.e even when that call throws. The classifier then goes, with capture,
         * to a second y9.z_2.A call with 200L, whose result is returned.
         */
        private suspend fun waitForTextClassifier(): Any? {
            val runner = input as t0.r_2
            val lock = runner.e
            lock.e()
            var classifier: TextClassifier?
            try {
                classifier = runner.f
                if (classifier == null || classifier.isDestroyed) {
                    classifier = y9.z_2.A(300L, fb.m_2(runner, null, 4)) as TextClassifier?
                }
            } finally {
                lock.g(null)
            }
            return y9.z_2.A(200L, ab.n_2(classifier, capture, null))
        }
    /**
     * Cases 2, 5, 6, 7, 9 and 17 return a value. Case 12 throws, case 16 never returns, and the
     * rest return Unit.
     */
    suspend fun invokeSuspend(): Any? {
        return when (caseId) {
            0 -> {
                val state = input as f0_2
                // Acts on the ordinal of scope. 0 collects upstream into state, 1 does nothing,
                // and 2 resets state to the initial value held in capture; any other ordinal
                // throws.
                when ((scope as x_2).ordinal) {
                    0 -> (holder as e_2).k(state)
                    1 -> {}
                    2 -> {
                        val initial = capture as Float?
                        if (initial === v_2.a) {
                            throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                        }
                        state.h(null, initial)
                    }
                    else -> throw b7.c_2()
                }
                Unit
            }
            1 -> {
                val upstream = holder as e_2
                val state = input as f0_2
                val started = scope as c0_2
                // There are three start modes. A scope identical to y.a collects upstream at once.
                // Anything other than y.a or y.b builds a command flow. y.b reaches the end of
                // this case, where v_2.f runs on the subscription flow before upstream is
                // collected.
                if (started === y.a) {
                    upstream.k(state)
                    return Unit
                }
                if (started !== y.b) {
                    val subscriptions = state.f()
                    val commandSource = a0_2(started, null, 0)
                    val overflow = aa.a_2.SUSPEND
                    val context = EmptyCoroutineContext
                    // The command flow is built from scope and state's subscription flow, then
                    // wrapped by u6.h0_2 and twice by v_2.d. Each emitted command reaches a case 0
                    // task that carries the same upstream, state and initial value, with the
                    // command arriving in that task's scope.
                    val commands = ca.h_2(commandSource, subscriptions, context, -2, overflow)
                    val distinct = v_2.d(v_2.d(u6.h0_2(2, commands, b0_2(2, null, 0))))
                    val action = CoroutineTask(upstream, state, capture as Float?, 0)
                    val latest = ca.h_2(j_2(action, null), distinct, context, -2, overflow)
                    // Fold a zero-capacity buffer into the flow before collecting it.
                    val fusedContext = latest.i
                    context.plus(fusedContext)
                    var fusedOverflow = overflow
                    val currentOverflow = latest.k
                    val currentCapacity = latest.j
                    val fusedCapacity: Int
                    if (fusedOverflow != aa.a_2.SUSPEND) {
                        fusedCapacity = 0
                    } else {
                        // For example, a current capacity of -2 or -3 gives 0, while 64 gives 64.
                        // A negative sum would be clamped to Int.MAX_VALUE. In this branch the
                        // overflow taken is latest's own.
                        if (currentCapacity == -3 || currentCapacity == -2) {
                            fusedCapacity = 0
                        } else {
                            var sum = currentCapacity + 0
                            if (sum < 0) {
                                sum = Int.MAX_VALUE
                            }
                            fusedCapacity = sum
                        }
                        fusedOverflow = currentOverflow
                    }
                    // latest is reused when capacity and overflow already match: a capacity of 64
                    // keeps latest as is, while -2 becomes 0 and a new flow is built with the
                    // fused values.
                    val fused = if (fusedContext != fusedContext || fusedCapacity != currentCapacity ||
                        fusedOverflow != currentOverflow
                    ) {
                        ca.h_2(latest.m as o9.f_2, latest.l, fusedContext, fusedCapacity, fusedOverflow)
                    } else {
                        latest
                    }
                    fused.k(ca.l_2.i)
                    return Unit
                }
                v_2.f(state.f(), n_2(2, null))
                upstream.k(state)
                Unit
            }
            2 -> {
                val running = input as AtomicReference<Any?>
                val outer = scope as CoroutineScope
                // current pairs a value taken from outer's context with transform applied to
                // outer; block later receives its b part.
                val current = k1.q_2(y9.z_2.l(outer.coroutineContext), (holder as (Any?) -> Any?).invoke(outer))
                // Stops the previous run before this one starts.
                val previous = running.getAndSet(current) as k1.q_2?
                if (previous != null) {
                    // The old run is not awaited: this run starts as soon as b and x return on the
                    // previous job.
                    val job = previous.a
                    job.b(null)
                    job.x()
                }
                try {
                    (capture as suspend (Any?) -> Any?).invoke(current.b)
                } finally {
                    // The reference is cleared only while it still holds current. When a newer run
                    // has already replaced it, the loop exits without clearing, so the later run's
                    // entry is never wiped.
                    while (!running.compareAndSet(current, null) && running.get() === current) {
                    }
                }
            }
            3 -> {
                val observer = capture as f3_2
                val owner = input as androidx.lifecycle.u_2
                val recomposer = holder as s1_2
                val clock = (scope as kotlin.jvm.internal.u_2).i as g2?
                if (clock != null) {
                    clock.j = y9.z_2.a(recomposer.x)
                }
                try {
                    val apply = r1_2(recomposer, null)
                    val frameClock = u0.p_2.s(coroutineContext)
                    y9.z_2.z(recomposer.a, i0.c0_2(recomposer, apply, frameClock, null, 8))
                } finally {
                    owner.lifecycle.b(observer)
                }
                Unit
            }
            4 -> {
                val state = input as AccessState
                val check = capture as AccessCheck
                val allowed = runCatching { check.check() }
                // denied becomes true only when check returns false; a true result or a throwing
                // check leaves it false.
                state.denied.value = allowed.getOrNull() == false
                Unit
            }
            5 -> {
                val outer = scope as CoroutineScope
                val source = input as ga.i_2
                val rail = capture as ContinueWatching
                // Each progress entry gets its own async lookup in outer, so the lookups run
                // concurrently, and awaitAll fails as soon as any one of them fails. The combined
                // list then goes through a9.m_2.H0.
                val lookups = (holder as List<Progress>).map { progress ->
                    outer.async(block = ProgressLookup(source, progress, rail, null))
                }
                a9.m_2.H0(lookups.awaitAll())
            }
            6 -> {
                val row = input as Row
                val source = holder as b1_2
                val home = capture as Home
                // A failing row load yields null instead of throwing, so one bad row cannot cancel
                // its sibling loads in case 7.
                val loaded = runCatching {
                    play.RowLoader.load(source.b as app.actions.TitleRepository, row.id, home.region, source.c as String, 0).row
                }.getOrNull()
                if (loaded != null) {
                    var title = loaded.title
                    // For example, a loaded row titled "" for a requested row titled "Top picks"
                    // ends up titled "Top picks". ranked is true when either row is ranked.
                    if (title.length == 0) {
                        title = row.title
                    }
                    loaded.copy(title = title, ranked = loaded.ranked || row.ranked)
                } else {
                    null
                }
            }
            7 -> {
                val outer = scope as CoroutineScope
                val rows = (holder as Pair<*, *>).first as Iterable<Row>
                val source = input as b1_2
                val home = capture as Home
                // Each row loads concurrently through a case 6 task with the same source and home.
                // After H0, rows with no items are filtered out.
                val loads = rows.map { row -> outer.async(block = CoroutineTask(source, row, home, 6)) }
                val loaded = a9.m_2.H0(loads.awaitAll())
                loaded.filter { !(it as Row).items.isEmpty() }
            }
            9 -> {
                val liked = input as Liked
                val model = capture as SocialViewModel
                // A failing title load leaves title null, so the liked entry is still listed.
                val title = runCatching {
                    model.titles.loadTitle(liked.type, liked.id, model.profileId)
                }.getOrNull()
                LikedTitle(liked, title)
            }
            10 -> {
                val model = capture as SocialViewModel
                val status = model.status
                val result = runCatching {
                    val repository = model.likedRepository
                    val profileId = model.profileId
                    withContext(repository.dispatcher, app.actions.LikedCall(repository, profileId, 1)) as List<Liked>
                }
                // On success the list is published twice. It first appears with null titles and
                // status READY, so entries show before any title loads. It is then replaced once
                // the concurrent case 9 lookups in model.scope finish.
                if (result.isSuccess) {
                    val likes = result.getOrThrow()
                    model.items.value = likes.map { LikedTitle(it, null) }
                    status.value = LoadState.READY
                    val lookups = likes.map { liked -> model.scope.async(block = CoroutineTask(liked, model, 9)) }
                    model.items.value = lookups.awaitAll()
                }
                if (result.exceptionOrNull() != null) {
                    // Only the likes load itself sets FAILED; a title failure is absorbed inside
                    // case 9.
                    status.value = LoadState.FAILED
                }
                Unit
            }
            11 -> {
                val device = capture as Device
                val settings = input as DeviceSettingsViewModel
                val deviceList = settings.deviceList
                val result = runCatching {
                    val repository = settings.devices
                    val id = device.id
                    withContext(repository.dispatcher, app.actions.DeviceCall(repository, id, 1)) as Allowance?
                }
                if (result.isSuccess) {
                    // The removed device is dropped from the current list, and the returned
                    // allowance replaces the old one. The old allowance is kept when the call
                    // returns null, and with no current list deviceList becomes null.
                    var allowance = result.getOrNull()
                    val list = settings.currentList()
                    val updated = if (list != null) {
                        val remaining = list.devices.filter { it.id != device.id }
                        if (allowance == null) {
                            allowance = list.allowance
                        }
                        list.copy(devices = remaining, allowance = allowance)
                    } else {
                        null
                    }
                    deviceList.value = updated
                    settings.toast.value = Notice(q4.g_2.Q(device.name), R.string.d_set_device_removed, 4)
                }
                val error = result.exceptionOrNull()
                if (error != null) {
                    // When handleSessionError takes the error, the case returns at once, before
                    // setRemoving(null) and setBusy(false) at its end can run.
                    if (settings.handleSessionError(error)) {
                        return Unit
                    }
                    // Other failures are shown along with the value of Clock.now at that moment.
                    settings.showError(
                        LoadFailure(
                            android.support.v4.media.session.b_2.H(error),
                            error,
                            (Clock.now.invoke() as Number).toLong(),
                        ),
                    )
                    val list = settings.currentList()
                    val allowance = list?.allowance
                    val isApiError = error is ApiError
                    if (isApiError) {
                        val apiError = error as ApiError
                        // A removal limit carries the time at which removing is allowed again.
                        if (apiError.code == "removal-limit" && allowance != null) {
                            val retryValue = apiError.body?.opt("retryAt")
                            val number = retryValue as? Number
                            // Only a positive number counts. A retryAt of 0, a string or a missing
                            // key falls back to allowance.retryAt, and the stored allowance gets 0
                            // as its first component.
                            var retryAt: Long? = number?.toLong()?.takeIf { it > 0L }
                            if (retryAt == null) {
                                retryAt = allowance.retryAt
                            }
                            deviceList.value = list!!.copy(
                                allowance = allowance.copy(0, allowance.component2(), allowance.component3(), retryAt),
                            )
                        }
                    }
                    // device-not-found also triggers a reload, on top of the error already shown.
                    if (isApiError && (error as ApiError).code == "device-not-found") {
                        settings.reload()
                    }
                }
                settings.setRemoving(null)
                settings.setBusy(false)
                Unit
            }
            12 -> {
                y9.z_2.f(i0.c0_2(scope as p0_2, holder as (Any?) -> Any?, input as r0.b_2, capture as r0.m_2, null, 7))
                throw b7.c_2()
            }
            13 -> {
                val bounds = input as Rect
                // Case 13 converts bounds into h3.k and passes it with the capture session to
                // r2.d_2.a. The result, converted by r1.z_2.s, goes to the consumer in capture.
                val visible = r2.d_2.a(
                    scope as r2.d_2,
                    holder as ScrollCaptureSession,
                    h3.k(bounds.left, bounds.top, bounds.right, bounds.bottom),
                ) as h3.k
                (capture as Consumer<Any?>).accept(r1.z_2.s(visible))
                Unit
            }
            14 -> reportResult()
            15 -> {
                val target = scope
                val animatable = holder as t.c_2
                // Case 15 does nothing when target already equals animatable.e's value. Otherwise
                // it calls t.c_2.c with the spec read from input at run time, then passes
                // animatable.d() to the listener in capture, if one is set.
                if (target == animatable.e.value) {
                    return Unit
                }
                val spec = (input as u0_2).value as t.i_2
                t.c_2.c(animatable, target, spec)
                val onChange = (capture as u0_2).value as ((Any?) -> Any?)?
                if (onChange != null) {
                    onChange.invoke(animatable.d())
                }
                Unit
            }
            16 -> pollUntilReady()
            17 -> waitForTextClassifier()
            else -> {
                // The else branch serves case 19 and any other id. While y9.z_2.p holds for
                // outer's context, it calls o2_2.E with node.b and the request from node.f. node.g
                // is set to null in finally on every exit.
                val node = capture as o2_2
                val outer = scope as CoroutineScope
                try {
                    while (y9.z_2.p(outer.coroutineContext)) {
                        val target = node.b as z1_2
                        val request = node.f.p() as m2
                        o2_2.E(node, target, request)
                    }
                } finally {
                    node.g = null
                }
                Unit
            }
        }
    }
    /**
     * The argument goes into scope for most cases, into input for case 10 and into holder for case
     * 11. Cases 1, 3, 13 and 15 keep the scope they already carry and ignore the argument. Any id
     * not listed becomes case 19, keeping only capture.
     */
    fun create(value: Any?): CoroutineTask {
        return when (caseId) {
            0 -> CoroutineTask(holder, input, capture, 0).also { it.scope = value }
            1 -> CoroutineTask(scope, holder, input, capture, 1)
            2 -> CoroutineTask(
                holder as (Any?) -> Any?,
                input as AtomicReference<*>,
                capture as suspend (Any?) -> Any?,
            ).also { it.scope = value }
            3 -> CoroutineTask(scope, holder, input, capture, 3)
            4 -> CoroutineTask(input, capture, 4).also { it.scope = value }
            5 -> CoroutineTask(holder, input, capture, 5).also { it.scope = value }
            6 -> CoroutineTask(holder, input, capture, 6).also { it.scope = value }
            7 -> CoroutineTask(holder, input, capture, 7).also { it.scope = value }
            9 -> CoroutineTask(input, capture, 9).also { it.scope = value }
            10 -> CoroutineTask(capture, 10).also { it.input = value }
            11 -> CoroutineTask(input, capture, 11).also { it.holder = value }
            12 -> CoroutineTask(holder, input, capture, 12).also { it.scope = value }
            13 -> CoroutineTask(scope, holder, input, capture, 13)
            14 -> CoroutineTask(holder, input, capture, 14).also { it.scope = value }
            15 -> CoroutineTask(scope, holder, input, capture, 15)
            16 -> CoroutineTask(input, capture, 16).also { it.scope = value }
            17 -> CoroutineTask(input as t0.r_2, capture as suspend (Any?) -> Any?)
            else -> CoroutineTask(capture, 19).also { it.scope = value }
        }
    }
    /**
     * Running on a fresh copy keeps create's slot writes out of the template, so concurrent calls
     * never share them.
     */
    override suspend fun invoke(argument: Any?): Any? {
        return create(argument).invokeSuspend()
    }
}
