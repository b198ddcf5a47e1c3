/*
 * Runs one of many suspend blocks, chosen by kind, after casting first, second and the invocation
 * argument to the types that block expects. Several blocks call a repository inside runCatching
 * and then write either the result or a failure state into a view model, so repository errors do
 * not escape. Other blocks loop or stay suspended until their scope is cancelled, and their
 * finally clauses reset a tag, a field or a value. The secondary constructors fix the kind for the
 * classifier and task blocks, so those blocks are always paired with that kind.
 */
package lambdas

import a3.l0_2
import android.view.View
import android.view.textclassifier.TextClassifier
import app.tasks.d0_2
import app.screens.g0_2
import app.coroutine2.a0_2
import details.SyncTask
import details.TrailerLoader
import e2.b0_2
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import l2.g2
import l2.i3_2
import l2.p0_2
import l2.y1_2
import l2.z1_2
import repository.CatalogueRepository
import repository.ProfileRequest
import repository.StoreRequest
import screens.FeedViewModel
import screens.HomeFailed
import screens.HomeReady
import screens.HomeViewModel
import screens.MessageViewModel
import screens.TaskViewModel
import screens.TitleFailed
import screens.TitleLoaded
import screens.TitleViewModel
import t0.i0_2
import t0.w0_2
import tv.dorvonor.core.net.Home
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.MediaFeed
import tv.dorvonor.core.net.catalogueFailure
import tv.dorvonor.core.net.retriable
import tv.dorvonor.tv.R
import u0.s1_2
import x.c1_2
import x.k2_2
import x.x0_2

/**
 * A group of suspend blocks sharing one class; [kind] selects the block that runs.
 * Depending on the block, [first] and [second] hold the captured values, and the
 * invocation argument is either used or ignored.
 * What stays out of this file (kind 16 and the two-argument constructor are in
 * src/main/java/lambdas/SuspendLambdaGroup.kt): the other blocks; see the README.
 */
class SuspendLambdaGroup(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
) : suspend (Any?) -> Any? {

    /**
     * Stores the classifier as first and the block as second, with kind 22; when the classifier is
     * null, invoking returns null and the block never runs.
     */
    constructor(classifier: TextClassifier?, block: suspend (TextClassifier) -> Any?) : this(classifier, block, 22)

    /**
     * Stores the block as first and the model as second, with kind 15, so the model's running flag
     * is cleared after the block ends, even when it throws.
     */
    constructor(block: suspend () -> Unit, model: TaskViewModel) : this(block, model, 15)

    /**
     * Each branch casts first and second to fixed types, so a kind built with values of other
     * types throws ClassCastException when invoked. Kinds with no branch of their own, such as 16
     * or anything above 28, fall through to the last branch.
     */
    override suspend fun invoke(argument: Any?): Any? {
        return when (kind) {
            0 -> {
                u0.p_2.D(ReadLambda(1, first as StateSource)).k(CollectLambda(0, second as HomeViewModel))
                Unit
            }
            // Kinds 1 and 2 cast the invocation argument before passing it to second; kind 3
            // passes it on without a cast.
            1 -> {
                (second as ca.h_2).a(ca.q_2(argument as aa.p_2))
                Unit
            }
            2 -> {
                (second as ca.h_2).a(argument as ba.f_2)
                Unit
            }
            3 -> {
                (second as ba.f_2).a(argument)
                Unit
            }
            4 -> {
                q9.a_2.h(first as g0.h_2, second as g0_2)
                Unit
            }
            5 -> {
                k2_2.d(first as b0_2, null, i0.b0_2(second as w0_2, 1))
                Unit
            }
            // Returns the call's own result instead of Unit.
            6 -> (first as i7.r_2).a(second as s7.g_2, 1)
            7 -> {
                q9.a_2.h(first as k3.q_2, a3.n_2(7, second as q1.c_2))
                Unit
            }
            8 -> {
                val task = second as SyncTask
                // Any failure from the store request is caught and dropped; the block returns Unit
                // either way.
                runCatching {
                    val store = task.store
                    withContext(store.dispatcher, StoreRequest(store, 1))
                }
                Unit
            }
            9 -> {
                val scope = argument as z1_2
                val owner = second as p0_2
                // The type is Nothing, so this can only end by cancellation or by an exception; on
                // cancellation the handler built from the scope and the owner runs.
                suspendCancellableCoroutine<Nothing> { continuation ->
                    val session = owner.j
                    val handle = session.a
                    handle.a()
                    session.b.set(l0_2(session, handle))
                    continuation.invokeOnCancellation(e2.d0_2(4, scope, owner))
                }
            }
            10 -> (first as d0_2).k(CollectLambda(2, second as g2))
            11 -> {
                val recomposer = first as s1_2
                val view = second as View
                try {
                    ba.v_2.f(recomposer.u, ba.b0_2(2, null, 1))
                } finally {
                    // The composition context tag is cleared only when the value read from the
                    // view is this recomposer, so a tag that another recomposer set in the
                    // meantime is left alone.
                    if (i3_2.a(view) == recomposer) {
                        view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                    }
                }
                Unit
            }
            12 -> {
                val scope = argument as CoroutineScope
                val popup = second as l3.z_2
                // Waits for each frame, then repositions the popup if it moved on screen.
                while (scope.isActive) {
                    // If the context holds an element under that key, the loop throws
                    // ClassCastException before it waits for a frame.
                    if (coroutineContext[y1_2.i] != null) {
                        throw ClassCastException()
                    }
                    u0.p_2.s(coroutineContext).d(l3.c_2.l)
                    val location = popup.K
                    if (popup.isAttachedToWindow) {
                        // The old position must be read from the shared array first, because
                        // getLocationOnScreen overwrites that array in place; for example, old
                        // (100, 40) and new (100, 52) differ in y, so p() runs.
                        val oldX = location[0]
                        val oldY = location[1]
                        popup.u.getLocationOnScreen(location)
                        if (oldX != location[0] || oldY != location[1]) {
                            popup.p()
                        }
                    }
                }
                Unit
            }
            13 -> {
                val model = second as FeedViewModel
                val result = runCatching {
                    val repository = model.repository
                    withContext(repository.dispatcher, ProfileRequest(repository, model.profileId, 1)) as MediaFeed
                }
                // On failure, watched keeps its previous value.
                result.onSuccess { feed ->
                    model.watched.value = feed.watched
                }
                Unit
            }
            14 -> {
                val model = second as HomeViewModel
                val state = model.state
                val result = runCatching {
                    val repository = model.repository
                    // The cast is inside runCatching, so a result of the wrong type is handled as
                    // a failure too.
                    withContext(repository.dispatcher, ProfileRequest(repository, model.profileId, 0)) as Home
                }
                val error = result.exceptionOrNull()
                if (error == null) {
                    val home = result.getOrThrow()
                    model.region = home.region
                    val hiddenRows = model.hiddenRows
                    val rows = model.rows
                    // Both lists are cleared before they are refilled, so reloading does not pile
                    // up rows. Rows A (3 items), B (0) and C (1) give rows [A, C] and hiddenRows
                    // [B], each in source order.
                    rows.clear()
                    hiddenRows.clear()
                    for (row in home.rows) {
                        if (row.items.isNotEmpty()) {
                            rows.add(row)
                            continue
                        }
                        hiddenRows.addLast(row)
                    }
                    // visibleRows is written before state becomes HomeReady.
                    model.visibleRows.value = android.support.v4.media.session.b_2.T(rows)
                    state.value = HomeReady
                } else {
                    // The error is turned into a catalogue failure, and the lists keep whatever
                    // they held before.
                    state.value = HomeFailed(catalogueFailure(error))
                }
                Unit
            }
            15 -> {
                val running = (second as TaskViewModel).running
                try {
                    (first as suspend () -> Unit).invoke()
                } finally {
                    // Runs on normal return, on exception and on cancellation alike, so running
                    // never stays true after the block has ended.
                    running.value = false
                }
                Unit
            }
            17 -> {
                val model = second as TitleViewModel
                val state = model.state
                val selectedSeason = model.season
                val result = runCatching {
                    val repository = model.repository
                    repository.title(model.type, model.id, model.profileId)
                }
                val error = result.exceptionOrNull()
                if (error == null) {
                    val title = result.getOrThrow()
                    // A season the user already picked is kept. Only when none is set does the
                    // code take the first season numbered above 0; seasons 0, 1 and 2 give 1. If
                    // only season 0 exists, it falls back to L0 of the list.
                    var value = selectedSeason.value as Int?
                    if (value == null) {
                        val season = title.seasons.firstOrNull { it.season > 0 } ?: a9.m_2.L0(title.seasons)
                        value = season?.season
                    }
                    selectedSeason.value = value
                    state.value = TitleLoaded(title)
                } else {
                    // The failure also records whether the error counts as retriable.
                    state.value = TitleFailed(catalogueFailure(error), retriable(error))
                }
                Unit
            }
            18 -> {
                u0.p_2.s(coroutineContext).d(i1.a_2(i0_2(18), 1))
                // When i() returns null, the block returns early and nothing is collected.
                val flow = (first as r0.b_2).i() ?: return Unit
                ba.u_2.i(flow as ba.u_2, CollectLambda(3, second as r0.k))
            }
            19 -> {
                val job = first as Job?
                val cursor = second as r0.g_2
                // Any previous job is cancelled and then joined before this one starts, so two of
                // these loops never write the value at the same time.
                if (job != null) {
                    job.cancel()
                    job.join()
                }
                try {
                    cursor.c.i(1.0F)
                    // When cursor.a is false, the value stays at 1.0 until cancellation; otherwise
                    // it alternates between 0.0 and 1.0 every 500 ms, a full cycle each second.
                    if (!cursor.a) {
                        awaitCancellation()
                    }
                    while (true) {
                        delay(500L)
                        cursor.c.i(0.0F)
                        delay(500L)
                        cursor.c.i(1.0F)
                    }
                } finally {
                    // Cancellation always leaves the value at 0.0.
                    cursor.c.i(0.0F)
                }
            }
            20 -> l2.k2_2.a(first as r0.m_2, second as ba.o_2)
            21 -> {
                val sheet = first as r2.d_2
                val offset = sheet.f
                offset.b(0.0F - offset.b)
                // The flag is set to false before the Runnable runs.
                sheet.c.a.value = false
                (second as Runnable).run()
                Unit
            }
            22 -> {
                val classifier = first as TextClassifier?
                if (classifier != null) {
                    (second as suspend (TextClassifier) -> Any?).invoke(classifier)
                } else {
                    null
                }
            }
            23 -> {
                val loader = second as TrailerLoader
                val item = argument as Item
                // The result is the list of trailer keys, in the same order as the trailers.
                val repository = loader.services.catalogue as CatalogueRepository
                val title = repository.title(item.type, item.id, loader.profile.id)
                title.trailers.map { it.key }
            }
            24 -> {
                (first as z.g_2).a(second as z.d_2)
                Unit
            }
            25 -> {
                (first as z.g_2).a(second as z.e_2)
                Unit
            }
            26 -> {
                val scope = argument as CoroutineScope
                val node = second as x.b1_2
                try {
                    // The loop runs until the scope is cancelled, and the finally clause clears
                    // node.h even when cancellation happens mid-iteration.
                    while (scope.coroutineContext.isActive) {
                        val event = node.g.p() as x0_2
                        val start = (node.d as h3.c_2).a0(c1_2.a)
                        val slop = (node.d as h3.c_2).a0(c1_2.b)
                        x.b1_2.E(node, node.b as x.z1_2, event, start, slop)
                    }
                } finally {
                    node.h = null
                }
                Unit
            }
            27 -> {
                val scrollable = (first as u6.z_2).b as x.z1_2
                scrollable.f(v.c1_2.UserInput, second as suspend Any.() -> Unit)
                Unit
            }
            28 -> {
                // The launched job lives only as long as p() is running; it is cancelled whether
                // p() returns or throws.
                val job = (argument as CoroutineScope).launch(block = a0_2(2, null))
                try {
                    val channel: aa.q_2 = second as aa.g_2
                    channel.p()
                } finally {
                    job.cancel()
                }
            }
            else -> {
                val fling = first as x.v_2
                // When fling.b is true, both components are negated.
                val sign = if (fling.b) -1.0F else 1.0F
                val scrolling = (second as x.t1_2).V
                val delta = fling.a
                // delta packs two floats: x sits in the high 32 bits and y in the low 32. For
                // example, (3.0, -2.0) with the flag set becomes (-3.0, 2.0).
                val scaledX = Float.fromBits((delta shr 32).toInt()) * sign
                val scaledY = Float.fromBits((delta and 0xffffffffL).toInt()) * sign
                // Masking y's bits before the or keeps sign extension of a negative y from
                // overwriting the x half.
                val scaled = (scaledX.toRawBits().toLong() shl 32) or (0xffffffffL and scaledY.toRawBits().toLong())
                scrolling.b(scaled, false)
                Unit
            }
        }
    }
}
