/*
 * Runs one of twelve coroutine bodies, chosen by caseId (0 to 10, any other value running as 11),
 * on a single shared set of fields. A call to g makes a fresh instance through i, which copies the
 * captured slots and puts the invocation value into the slot that case expects, and then runs k on
 * that instance. k branches on caseId and then on label. Before each suspending call it saves its
 * locals into first to fourth and sets label, and on resume it reads them back. Calling k on an
 * instance whose label that case does not expect throws IllegalStateException.
 */
package app.tasks2

import app.player.AccountViewModel
import java.util.concurrent.CancellationException
import search.SearchTask
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Device
import tv.dorvonor.core.net.DeviceList
import tv.dorvonor.core.net.SearchResult
import viewmodel.DevicesViewModel
import viewmodel.ErrorMessage
import viewmodel.SearchViewModel
import app.account.TaskViewModel
import viewmodel.TimeSource
import x.m2
import x.o2_2

/**
 * Coroutine body shared by several suspend blocks; [caseId] selects the one that runs.
 * The slots [first] to [fifth] hold its captured values and the state kept across suspensions.
 */
class SuspendBlock(
    first: Any?,
    second: Any?,
    third: Any?,
    fourth: Any?,
    fifth: Any?,
    completion: d9.c_2?,
    val caseId: Int
) : f9.i_2(2, completion), o9.e_2 {
    /**
     * Records where k resumes. It starts at 0 in every new instance. Each case sets it just before
     * a suspending call, so the next k call enters the matching branch, and any value a case does
     * not handle throws IllegalStateException.
     */
    var label: Int = 0
    /**
     * first to fourth are mutable because the bodies write locals into them before suspending and
     * read them back on resume; for example, case 8 keeps its job in second and its unregister
     * handle in first.
     */
    var first: Any? = first
    var second: Any? = second
    var third: Any? = third
    var fourth: Any? = fourth
    /**
     * Never reassigned, so it holds only the captured input of the chosen case.
     */
    val fifth: Any? = fifth

    /**
     * Used for case 1. The state goes into first and the requester into second, and i undoes this
     * swap by passing second and first back in the order this constructor expects.
     */
    constructor(
        requester: g0.c_2,
        value: a3.d0_2,
        state: i0.u0_2,
        layout: i0.w1_2,
        mapping: a3.v_2,
        completion: d9.c_2?
    ) : this(state, requester, value, layout, mapping, completion, 1)

    /**
     * Leaves first and second null. Cases 5, 6, 8 and 11 are built this way, and i then puts the
     * invocation value into second.
     */
    constructor(third: Any?, fourth: Any?, fifth: Any?, completion: d9.c_2?, caseId: Int) :
        this(null, null, third, fourth, fifth, completion, caseId)

    /**
     * Keeps second and puts function into third. Cases 7 and 10 are built this way, and i fills
     * first with the invocation value.
     */
    constructor(second: Any?, function: z8.c_2?, fourth: Any?, fifth: Any?, completion: d9.c_2?, caseId: Int) :
        this(null, second, function, fourth, fifth, completion, caseId)

    /**
     * Builds case 3. The action is stored in fourth as f9.i_2, and k casts it back to o9.c_2
     * before invoking it.
     */
    constructor(
        viewModel: AccountViewModel,
        onSuccess: o9.c_2,
        action: o9.c_2,
        onFailure: o9.c_2,
        completion: d9.c_2?
    ) : this(null, viewModel, onSuccess, action as f9.i_2, onFailure, completion, 3)

    /**
     * Builds case 9 with only fifth set; i then puts the invocation value into fourth, which k
     * reads as the collector.
     */
    constructor(block: o9.a_2, completion: d9.c_2?) : this(null, null, null, null, block, completion, 9)

    /**
     * Builds case 4, which follows the same slot layout as case 3 but with a TaskViewModel in
     * second.
     */
    constructor(
        viewModel: TaskViewModel,
        onSuccess: o9.c_2,
        action: o9.c_2,
        onFailure: o9.c_2,
        completion: d9.c_2?
    ) : this(null, viewModel, onSuccess, action as f9.i_2, onFailure, completion, 4)

    override fun g(value: Any?, completion: Any?): Any? {
        // Works on a new instance, so this receiver keeps its captured slots and the run starts at
        // label 0.
        val block = i(completion as d9.c_2, value) as SuspendBlock
        return when (caseId) {
            // These bodies never complete normally.
            7, 9 -> {
                // k's return value is dropped for cases 7 and 9, so callers of g always receive
                // COROUTINE_SUSPENDED from these two cases.
                block.k(z8.p_2.a)
                e9.a_2.COROUTINE_SUSPENDED
            }
            else -> block.k(z8.p_2.a)
        }
    }

    /**
     * Makes a copy for one run. The slots stay in place, and value is written where k reads it:
     * first for cases 3, 4, 7 and 10, second for cases 5, 6, 8 and 11, and fourth for case 9.
     * Cases 0 and 2 ignore value.
     */
    override fun i(completion: d9.c_2, value: Any?): d9.c_2 {
        return when (caseId) {
            0 -> SuspendBlock(first, second, third, fourth, fifth, completion, 0)
            // Casts restore the typed arguments, so a wrong slot type fails here, before k starts.
            1 -> SuspendBlock(
                second as g0.c_2,
                third as a3.d0_2,
                first as i0.u0_2,
                fourth as i0.w1_2,
                fifth as a3.v_2,
                completion
            )
            2 -> SuspendBlock(first, second, third, fourth, fifth, completion, 2)
            // The typed constructor leaves first null, so value is set afterwards; case 3's k
            // clears it again before its first suspension.
            3 -> SuspendBlock(
                second as AccountViewModel,
                third as o9.c_2,
                fourth as o9.c_2,
                fifth as o9.c_2,
                completion
            ).also { it.first = value }
            4 -> SuspendBlock(
                second as TaskViewModel,
                third as o9.c_2,
                fourth as o9.c_2,
                fifth as o9.c_2,
                completion
            ).also { it.first = value }
            // Only third to fifth carry over here; second takes the invocation value, and first is
            // null until k stores something in it.
            5 -> SuspendBlock(third, fourth, fifth, completion, 5).also { it.second = value }
            6 -> SuspendBlock(third, fourth, fifth, completion, 6).also { it.second = value }
            7 -> SuspendBlock(second, third as o9.c_2?, fourth, fifth, completion, 7).also { it.first = value }
            8 -> SuspendBlock(third, fourth, fifth, completion, 8).also { it.second = value }
            // The block goes back into fifth, and value becomes fourth, which case 9 reads as its
            // collector.
            9 -> SuspendBlock(fifth as o9.a_2, completion).also { it.fourth = value }
            10 -> SuspendBlock(second, third as i0.n1_2, fourth, fifth, completion, 10).also { it.first = value }
            else -> SuspendBlock(third, fourth, fifth, completion, 11).also { it.second = value }
        }
    }

    /**
     * Runs the chosen body up to its next suspension or to its end.
     */
    override fun k(result: Any?): Any? {
        when (caseId) {
            0 -> {
                val state = first as i0.u0_2
                val suspended = e9.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6.m_2.m(result)
                        // The try covers both setup and the first collect call, so a throw here
                        // still reaches i0.s_2.n(state) before it propagates.
                        try {
                            val source = second as u0.u0_2
                            val changes = u0.p_2.D(bb.c_2(source, 8))
                            val collector = ca.g_2(state, third as a3.e0_2, fourth as t0.w0_2, fifth as a3.m_2, 1)
                            label = 1
                            // Returning on suspension skips the call at 149; the cleanup then runs
                            // only after the resume through label 1.
                            if (changes.k(collector, this) === suspended) return suspended
                        } catch (e: Throwable) {
                            i0.s_2.n(state)
                            throw e
                        }
                    }
                    1 -> {
                        try {
                            v6.m_2.m(result)
                        } catch (e: Throwable) {
                            i0.s_2.n(state)
                            throw e
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached when collect finished without suspending or after a normal resume;
                // failed paths already made this call in their catch blocks.
                i0.s_2.n(state)
                return z8.p_2.a
            }
            1 -> {
                var outcome: Any? = z8.p_2.a
                val suspended = e9.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6.m_2.m(result)
                        val requester = second as g0.c_2
                        val value = third as a3.d0_2
                        val delegate = (first as i0.u0_2).a
                        val layout = (fourth as i0.w1_2).a
                        val mapping = fifth as a3.v_2
                        // Set before the area is computed, so the single suspending call below
                        // resumes in branch 1.
                        label = 1
                        // The offset comes from mapping applied to value.b, and the checks below
                        // clamp it to the text length held in layout.
                        var offset = mapping.t(v2.l0_2.e(value.b))
                        val area: q1.c_2
                        // An offset inside the text is used as it is; for example, offset 2 with
                        // length 5 takes the area at index 2.
                        if (offset < layout.a.a.j.length) {
                            area = layout.b(offset)
                        } else if (offset != 0) {
                            offset--
                            area = layout.b(offset)
                        } else {
                            val size = i0.f1_2.b(delegate.b, delegate.g, delegate.h)
                            // The fourth argument is the low 32 bits of size; for example,
                            // 0x0000000A00000014 gives 20.
                            area = q1.c_2(0.0f, 0.0f, 1.0f, (size and 0xffffffffL).toInt().toFloat())
                        }
                        // outcome stays z8.p_2.a unless requester.a suspends.
                        if (requester.a(area, this) === suspended) outcome = suspended
                    }
                    1 -> v6.m_2.m(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return outcome
            }
            2 -> {
                when (label) {
                    0 -> {
                        v6.m_2.m(result)
                        val request = first as s7.g_2
                        // request is passed both first and fourth, and the last argument only
                        // records whether fifth is non-null.
                        val chain = d5.o_2(
                            request,
                            (second as i7.r_2).c.a,
                            0,
                            request,
                            third as t7.h_2,
                            fourth as i7.f_2,
                            (fifth as i7.j_2?) != null
                        )
                        label = 1
                        // Returns whatever the chain produces, either a value or the suspension
                        // marker; the resume branch returns result unchanged.
                        return chain.b(this)
                    }
                    1 -> {
                        v6.m_2.m(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            3 -> {
                val suspended = e9.a_2.COROUTINE_SUSPENDED
                val outcome: Any?
                when (label) {
                    0 -> {
                        v6.m_2.m(result)
                        val action = fourth as f9.i_2
                        // A throw from action is caught and passed to v6.m_2.e, and its return
                        // becomes outcome. z8.j_2.a(outcome) below then yields the error, or null
                        // on success.
                        outcome = try {
                            // Clears the invocation value before the action runs, so the slot
                            // keeps no reference while suspended.
                            first = null
                            label = 1
                            val value = (action as o9.c_2).invoke(this)
                            if (value === suspended) return suspended
                            value
                        } catch (e: Throwable) {
                            v6.m_2.e(e)
                        }
                    }
                    1 -> {
                        outcome = try {
                            v6.m_2.m(result)
                            result
                        } catch (e: Throwable) {
                            v6.m_2.e(e)
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                (second as AccountViewModel).loading.setValue(false)
                val onSuccess = third as o9.c_2
                val onFailure = fifth as o9.c_2
                // loading is set to false before this split, so it is cleared on success, failure
                // and cancellation alike.
                val error = z8.j_2.a(outcome)
                // A CancellationException reaches neither callback; any other error goes to
                // onFailure.
                if (error == null) {
                    onSuccess.invoke(outcome)
                } else if (error !is CancellationException) {
                    onFailure.invoke(error)
                }
                return z8.p_2.a
            }
            4 -> {
                // Same flow as case 3, but it clears loading on a TaskViewModel.
                val suspended = e9.a_2.COROUTINE_SUSPENDED
                val outcome: Any?
                when (label) {
                    0 -> {
                        v6.m_2.m(result)
                        val action = fourth as f9.i_2
                        outcome = try {
                            first = null
                            label = 1
                            val value = (action as o9.c_2).invoke(this)
                            if (value === suspended) return suspended
                            value
                        } catch (e: Throwable) {
                            v6.m_2.e(e)
                        }
                    }
                    1 -> {
                        outcome = try {
                            v6.m_2.m(result)
                            result
                        } catch (e: Throwable) {
                            v6.m_2.e(e)
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                (second as TaskViewModel).loading.setValue(false)
                val onSuccess = third as o9.c_2
                val onFailure = fifth as o9.c_2
                val error = z8.j_2.a(outcome)
                if (error == null) {
                    onSuccess.invoke(outcome)
                } else if (error !is CancellationException) {
                    onFailure.invoke(error)
                }
                return z8.p_2.a
            }
            5 -> {
                val suspended = e9.a_2.COROUTINE_SUSPENDED
                val callback: o9.c_2
                val items: Any?
                when (label) {
                    0 -> {
                        v6.m_2.m(result)
                        callback = third as o9.c_2
                        val query = fourth as SearchViewModel
                        val text = fifth as String
                        items = try {
                            val repository = query.repository
                            val filter = query.filter
                            second = null
                            // The callback is saved in first because branch 1 has no other way to
                            // reach it after the suspension.
                            first = callback
                            label = 1
                            // Runs a SearchTask built from repository, text and filter through
                            // e7.a_2.q with repository.dispatcher; a direct return skips the
                            // suspension.
                            val found = e7.a_2.q(repository.dispatcher, SearchTask(repository, text, filter, 1), this)
                            if (found === suspended) return suspended
                            (found as SearchResult).items
                        } catch (e: Throwable) {
                            v6.m_2.e(e)
                        }
                    }
                    1 -> {
                        callback = first as o9.c_2
                        items = try {
                            v6.m_2.m(result)
                            (result as SearchResult).items
                        } catch (e: Throwable) {
                            v6.m_2.e(e)
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // The callback runs once on every path that gets here, given z8.j_2 of either the
                // found items or what the catch produced.
                callback.invoke(z8.j_2(items))
                return z8.p_2.a
            }
            6 -> {
                val unit = z8.p_2.a
                val target = fourth as Device
                val viewModel = third as DevicesViewModel
                val suspended = e9.a_2.COROUTINE_SUSPENDED
                val outcome: Any?
                when (label) {
                    0 -> {
                        v6.m_2.m(result)
                        val name = fifth as String
                        outcome = try {
                            val repository = viewModel.repository
                            val id = target.id
                            second = null
                            first = null
                            label = 1
                            // Asks for the device id to be renamed to name; first and second are
                            // cleared before this because branch 1 needs only target and
                            // viewModel.
                            val renamed = e7.a_2.q(repository.j as y9.v0_2, cb.g0_2(repository, id, name, 10), this)
                            if (renamed === suspended) return suspended
                            renamed as Device
                        } catch (e: Throwable) {
                            v6.m_2.e(e)
                        }
                    }
                    1 -> {
                        outcome = try {
                            v6.m_2.m(result)
                            result as Device
                        } catch (e: Throwable) {
                            v6.m_2.e(e)
                        }
                    }
                    // Reached only after reloadDevices resumes; the error was already shown, so
                    // only loading is cleared.
                    2 -> {
                        v6.m_2.m(result)
                        viewModel.setLoading(false)
                        return unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Only an outcome that is not a z8.i_2 is read as a Device; the error branch below
                // covers the rest.
                if (outcome !is z8.i_2) {
                    val device = outcome as Device
                    val list = viewModel.currentDeviceList()
                    val updated: DeviceList? = if (list != null) {
                        list.copy(devices = list.devices.map {
                            // Replaces the entry with the same id but keeps the old current flag:
                            // if the old entry had current = true, the renamed copy keeps it,
                            // whatever the server sent.
                            if (it.id == target.id) device.copy(current = it.current) else it
                        })
                    } else {
                        // When no list is loaded, deviceList is set to null, not left unchanged.
                        null
                    }
                    viewModel.deviceList.setValue(updated)
                    viewModel.setEditedDevice(null)
                }
                val error = z8.j_2.a(outcome)
                if (error != null) {
                    // When handleError returns true, the body returns at once, before showError
                    // and before setLoading(false).
                    if (viewModel.handleError(error)) return unit
                    viewModel.showError(
                        ErrorMessage(
                            android.support.v4.media.session.b_2.H(error),
                            error,
                            (TimeSource.now.invoke() as Number).toLong()
                        )
                    )
                    // The server no longer knows this device, so the list is loaded again.
                    if (error is ApiError && error.code == "device-not-found") {
                        second = null
                        // outcome is saved in first before the suspension, and second is cleared;
                        // branch 2 reads neither of them.
                        first = outcome
                        label = 2
                        if (viewModel.reloadDevices(this) === suspended) return suspended
                    }
                }
                viewModel.setLoading(false)
                return unit
            }
            7 -> {
                val adapter = fourth as r0.b_2
                val session = second as l2.p0_2
                val suspended = e9.a_2.COROUTINE_SUSPENDED
                if (label == 0) {
                    v6.m_2.m(result)
                    val scope = first as y9.x_2
                    // Both the manager and the request are built from session.i; request also
                    // takes fifth through r0.a_2.
                    val inputMethodManager = r0.k(session.i)
                    val request = r0.r_2(session.i, r0.a_2(fifth as r0.m_2), inputMethodManager)
                    // Only when q0.e_2.a is true is an ab.n_2 built from adapter and the manager
                    // passed to y9.z_2.s with scope.
                    if (q0.e_2.a) {
                        y9.z_2.s(scope, null, ab.n_2(adapter, inputMethodManager, null, 18), 3)
                    }
                    val onRequest = third as o9.c_2?
                    onRequest?.invoke(request)
                    // adapter.c holds request while the session runs, and both catch blocks reset
                    // it to null before rethrowing.
                    adapter.c = request
                    try {
                        label = 1
                        // Only ends by throwing.
                        session.a(request, this)
                        // Returns the marker even if session.a came back without suspending, which
                        // keeps this body from completing.
                        return suspended
                    } catch (e: Throwable) {
                        adapter.c = null
                        throw e
                    }
                } else {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        v6.m_2.m(result)
                        // Every resume ends by throwing a b7.c_2, so the catch below always clears
                        // adapter.c.
                        throw b7.c_2()
                    } catch (e: Throwable) {
                        adapter.c = null
                        throw e
                    }
                }
            }
            8 -> {
                val suspended = e9.a_2.COROUTINE_SUSPENDED
                val callingJob: y9.b1_2
                val unregister: androidx.media3.exoplayer.trackselection.e_2
                var failure: Throwable? = null
                if (label == 0) {
                    v6.m_2.m(result)
                    // callingJob comes from y9.z_2.l applied to second's r(); it is registered in
                    // recomposer.d and checked again during cleanup.
                    callingJob = y9.z_2.l((second as y9.x_2).r())
                    val recomposer = third as u0.s1_2
                    // These checks and the registration of callingJob run together under the
                    // recomposer.c lock, so a second caller sees d already set and throws.
                    synchronized(recomposer.c) {
                        val closeCause = recomposer.e
                        if (closeCause != null) throw closeCause
                        // Every state ordered at or before ShuttingDown is rejected.
                        if ((recomposer.u.getValue() as u0.p1_2).compareTo(u0.p1_2.ShuttingDown) <= 0) {
                            throw IllegalStateException("Recomposer shut down")
                        }
                        if (recomposer.d != null) throw IllegalStateException("Recomposer already running")
                        recomposer.d = callingJob
                        if (recomposer.y() != null) u0.k.a("called outside of runRecomposeAndApplyChanges")
                    }
                    // applyObserver is added to i1.o_2.h under the i1.o_2.c lock; unregister holds
                    // it, and its j() call at 511 runs on both the normal and the failing path.
                    val applyObserver = ca.p_2(20, third as u0.s1_2)
                    i1.o_2.e(i1.o_2.a)
                    synchronized(i1.o_2.c) {
                        i1.o_2.h = a9.m_2.T0(applyObserver, i1.o_2.h as Collection<*>)
                    }
                    unregister = androidx.media3.exoplayer.trackselection.e_2(10, applyObserver)
                    val info = (third as u0.s1_2).y
                    var running: ba.f0_2
                    var current: Any?
                    var updated: c1.b_2
                    // Adds this recomposer's info to the shared set of running ones.
                    do {
                        // Compare-and-set loop. It reads the shared set, builds a copy with info
                        // added at the tail and retries until running.h swaps it in. If info is
                        // already present, updated stays the same object and the loop exits at the
                        // break.
                        running = u0.s1_2.z
                        current = running.getValue()
                        updated = current as c1.b_2
                        val none = d1.b_2.a
                        val links = updated.k
                        if (!links.containsKey(info)) {
                            // In an empty set, info becomes both head and tail, and both of its
                            // links are none.
                            if (updated.isEmpty()) {
                                val added = links.b(info, c1.a_2(none, none))
                                updated = c1.b_2(info, info, added)
                            } else {
                                // Otherwise the old tail's second link is changed to point at
                                // info, info is linked back to last with none after it, and info
                                // becomes the new tail.
                                val last = updated.j
                                val lastLink = links.get(last)!! as c1.a_2
                                val added = links.b(last, c1.a_2(lastLink.a, info)).b(info, c1.a_2(last, none))
                                updated = c1.b_2(updated.i, info, added)
                            }
                        }
                        if (current === updated) break
                        val nullMarker: da.t_2 = ca.c_2.b
                        // A null current is replaced by nullMarker before it is passed to
                        // running.h.
                        if (current == null) current = nullMarker
                    } while (!running.h(current, updated))
                    try {
                        val owner = third as u0.s1_2
                        val compositions = synchronized(owner.c) { owner.D() }
                        val count = compositions.size
                        for (index in 0 until count) {
                            // For each slot of type u0.m1_2 in each composition, s(scope, null) is
                            // called on its non-null a.
                            for (slot in (compositions.get(index) as u0.o_2).n.k_2) {
                                val scope = if (slot is u0.m1_2) slot else null
                                if (scope != null) {
                                    scope.a?.s(scope, null)
                                }
                            }
                        }
                        // The job and the unregister handle go into second and first so that the
                        // resume branch can run the same cleanup.
                        val runner = ab.l_2(fourth as u0.r1_2, fifth as l2.v0_2, null, 25)
                        second = callingJob
                        first = unregister
                        label = 1
                        if (y9.z_2.f(runner, this) === suspended) return suspended
                    } catch (e: Throwable) {
                        // The throwable is kept, not rethrown, so the cleanup below still runs; it
                        // is rethrown at 520.
                        failure = e
                    }
                } else {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    unregister = first as androidx.media3.exoplayer.trackselection.e_2
                    callingJob = second as y9.b1_2
                    try {
                        v6.m_2.m(result)
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // Cleanup runs on both branches whenever execution gets here. It unregisters the
                // observer, then removes callingJob under the lock, then calls u0.c_2.b with info,
                // and only then rethrows any failure.
                unregister.j()
                val recomposer = third as u0.s1_2
                synchronized(recomposer.c) {
                    // recomposer.d is cleared only while it still holds this run's job, so a job
                    // registered later is left in place.
                    if (recomposer.d === callingJob) {
                        recomposer.d = null
                    }
                    if (recomposer.y() != null) u0.k.a("called outside of runRecomposeAndApplyChanges")
                }
                u0.c_2.b((third as u0.s1_2).y)
                if (failure != null) throw failure
                return z8.p_2.a
            }
            9 -> {
                val block = fifth as o9.a_2
                val suspended = e9.a_2.COROUTINE_SUSPENDED
                val collector: ba.f_2
                val manager: n.z_2
                val channel: aa.g_2
                var last: Any? = third
                if (label == 0) {
                    v6.m_2.m(result)
                    collector = fourth as ba.f_2
                    // A new manager with j set is built for each run and disposed of only in the
                    // catch block.
                    manager = n.z_2(25)
                    manager.j = u0.a2_2()
                    channel = aa.j_2.a(1, 6, null)
                } else {
                    if (label != 1 && label != 2 && label != 3) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    channel = second as aa.g_2
                    manager = first as n.z_2
                    collector = fourth as ba.f_2
                }
                try {
                    var awaitChange = true
                    if (label == 0) {
                        // The first value is computed and then emitted, with every local saved
                        // first, because collector.a may suspend.
                        last = manager.q(channel, block)
                        fourth = collector
                        first = manager
                        second = channel
                        third = last
                        label = 1
                        if (collector.a(last, this) === suspended) return suspended
                    } else {
                        v6.m_2.m(result)
                        // Resuming from label 1 or 3 means an emit has finished, so the body waits
                        // on the channel. Resuming from label 2 means the wait itself ended, so
                        // the value is computed again at once.
                        awaitChange = label != 2
                    }
                    if (awaitChange) {
                        // Label 3 stores current in third before its emit, so a resume at 3
                        // reloads last from third as the value just sent.
                        third = last
                        label = 2
                        if (channel.p(this) === suspended) return suspended
                    }
                    // Emits the value again each time the observed state changes.
                    while (true) {
                        val current = manager.q(channel, block)
                        // A value is emitted only when it differs by equals from the last one
                        // sent; for example, computing 5 twice emits it once.
                        if (current != last) {
                            third = current
                            label = 3
                            if (collector.a(current, this) === suspended) return suspended
                            last = current
                        }
                        third = last
                        label = 2
                        if (channel.p(this) === suspended) return suspended
                    }
                } catch (e: Throwable) {
                    // Every exit from this loop is a throw, cancellation included. Each one calls
                    // X0(channel) and P0() on manager.j, clears j and rethrows.
                    val observer = manager.j as e8.f_2?
                    observer?.X0(channel)
                    val disposer = manager.j as e8.f_2?
                    if (disposer == null) {
                        u0.i1_2.b("Called dispose on a manager that has been disposed of")
                    }
                    disposer!!.P0()
                    manager.j = null
                    throw e
                }
            }
            10 -> {
                val suspended = e9.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6.m_2.m(result)
                        val scope = first as y9.x_2
                        val pointerScope = second as e2.b0_2
                        // The handler is built from scope and third to fifth, and it is passed
                        // with the pointer scope held in second to v6.n_2.d.
                        val handler = x.b0_2(scope, third as i0.n1_2, fourth as bb.d_2, fifth as x.h1_2, null)
                        label = 1
                        if (v6.n_2.d(pointerScope, handler, this) === suspended) return suspended
                    }
                    1 -> v6.m_2.m(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return z8.p_2.a
            }
            else -> {
                val logic = fourth as x.z1_2
                val latest = fifth as kotlin.jvm.internal.u_2
                val node = third as o2_2
                val suspended = e9.a_2.COROUTINE_SUSPENDED
                var next: Any?
                var holder: kotlin.jvm.internal.u_2
                val dragScope: x.x1_2
                // Label 1 resumes after an awaited event; its result becomes next, and holder and
                // dragScope come back from first and second.
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    holder = first as kotlin.jvm.internal.u_2
                    dragScope = second as x.x1_2
                    v6.m_2.m(result)
                    next = result
                } else {
                    v6.m_2.m(result)
                    dragScope = second as x.x1_2
                    // Applies the delta from the event held in latest.i through the node's target
                    // and dragScope before anything is awaited.
                    val delta = logic.i(logic.e((latest.i as m2).a))
                    val target = node.b as x.z1_2
                    target.g(target.e(dragScope.a(1, target.h(target.d(delta)))))
                    // The c flag on the event ends the body here, so no further event is awaited.
                    if ((latest.i as m2).c) {
                        return z8.p_2.a
                    }
                    val events = node.f
                    second = dragScope
                    first = latest
                    label = 1
                    // Saves dragScope and latest, then awaits the next event from node.f through
                    // y9.z_2.f.
                    next = y9.z_2.f(ab.n_2(events, null, 28), this)
                    if (next === suspended) return suspended
                    holder = latest
                }
                while (true) {
                    // holder is latest itself, so this replaces the current event with the one
                    // just received.
                    holder.i = next
                    val event = latest.i as m2
                    val tracker = node.e as v3.a_2
                    // The position packs two floats: the high 32 bits go to tracker.i and the low
                    // 32 bits to tracker.j, both with time b. For example, 0x3F80000040000000
                    // records 1.0f and 2.0f.
                    val time = event.b
                    val position = event.a
                    (tracker.i as f2.e_2).a(time, Float.fromBits((position shr 32).toInt()))
                    (tracker.j as f2.e_2).a(time, Float.fromBits((position and 0xffffffffL).toInt()))
                    // o2_2.G takes an extra event from node.f when one is present. It is recorded
                    // in the same way and merged into latest.i through a(pending) before the delta
                    // is worked out.
                    val pending = o2_2.G(node.f)
                    if (pending != null) {
                        val pendingTracker = node.e as v3.a_2
                        val pendingTime = pending.b
                        val pendingPosition = pending.a
                        (pendingTracker.i as f2.e_2).a(pendingTime, Float.fromBits((pendingPosition shr 32).toInt()))
                        (pendingTracker.j as f2.e_2).a(pendingTime, Float.fromBits((pendingPosition and 0xffffffffL).toInt()))
                        latest.i = (latest.i as m2).a(pending)
                    }
                    val nextDelta = logic.i(logic.e((latest.i as m2).a))
                    val nextTarget = node.b as x.z1_2
                    nextTarget.g(nextTarget.e(dragScope.a(1, nextTarget.h(nextTarget.d(nextDelta)))))
                    // The loop ends only when the merged event's c flag is true; otherwise it
                    // suspends for the next event and repeats.
                    if ((latest.i as m2).c) {
                        break
                    }
                    val events = node.f
                    second = dragScope
                    first = latest
                    label = 1
                    next = y9.z_2.f(ab.n_2(events, null, 28), this)
                    if (next === suspended) return suspended
                    holder = latest
                }
                return z8.p_2.a
            }
        }
    }
}
