/*
 * Holds fourteen suspend lambda bodies in one class: kinds 0 to 12 each have a branch, and any
 * other kind runs the last body, which create rebuilds as kind 13. A call goes through invoke,
 * which uses create to make a fresh instance carrying the same kind and captured object, then
 * starts it with invokeSuspend(Unit). invokeSuspend is a label-driven state machine. Label 0 is
 * the first entry, and each body stores its next label before a suspending call so that a resume
 * lands just after that call. Any label a body does not expect throws IllegalStateException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package d0

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import e2.r0_2
import app.tasks2.v0_2
import k2.g0_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import q.f0_2
import t.i0_2
import trailer.TrailerPlayer
import app.ui.helpers.h0_2
import v.a1_2
import v.j0_2
import v.k1_2
import v.m1_2
import x.b1_2
import x.i1_2
import x.u1_2

/**
 * Several suspend lambdas sharing one class; [kind] selects the body that runs.
 */
class SuspendLambda : kotlin.coroutines.jvm.internal.SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Fixed at construction; create and invokeSuspend both branch on it, so a new kind needs a
     * matching branch in each.
     */
    val kind: Int
    /**
     * The object the body works on: the wrapped block for kind 6, the receiver scope for kind 12,
     * and the state holder for the other kinds.
     */
    var captured: Any? = null

    // State machine label; kinds 0 and 1 keep the target item index here instead
    var label: Int = 0

    /**
     * Only create uses this constructor, and only for kind 12; captured is filled in afterwards
     * with the receiver.
     */
    constructor(arity: Int, completion: Continuation<Any?>?) : super(arity, completion) {
        kind = 12
    }

    constructor(captured: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.captured = captured
    }

    /**
     * The block is kept as a SuspendLambda and is invoked later as a Function1 taking this
     * instance as its continuation.
     */
    constructor(block: Function1<Any?, Any?>, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 6
        captured = block as kotlin.coroutines.jvm.internal.SuspendLambda
    }

    /**
     * Kinds 0 and 1 reuse label to hold the item index, so their bodies never treat it as a
     * state-machine step.
     */
    constructor(state: u1_2, index: Int, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        captured = state
        label = index
    }

    /**
     * The receiver feeds create, but only kind 12 keeps it; every other kind carries its captured
     * object over unchanged.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        when (kind) {
            0, 1 -> {
                // Kinds 0 and 1 make no suspending call, so their body finishes in this call and
                // Unit is returned directly.
                val scope = receiver as i1_2
                val lambda = create(scope, completion as Continuation<*>) as SuspendLambda
                lambda.invokeSuspend(Result.success(Unit))
                return Unit
            }
            // Every exit of the kind 10 body returns COROUTINE_SUSPENDED or throws, so returning
            // that value here matches the body.
            10 -> {
                val scope = receiver as y9.x_2
                (create(scope, completion as Continuation<*>) as SuspendLambda).invokeSuspend(Result.success(Unit))
                return COROUTINE_SUSPENDED
            }
            else -> {
                val scope = receiver as y9.x_2
                return (create(scope, completion as Continuation<*>) as SuspendLambda).invokeSuspend(Result.success(Unit))
            }
        }
    }

    /**
     * Builds the instance that actually runs. The cast on captured checks its type per kind, and
     * kinds 0 and 1 also copy label so the index travels with it.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (kind) {
            0 -> SuspendLambda(captured as b0_2, label, continuation, 0)
            1 -> SuspendLambda(captured as e0.w_2, label, continuation, 1)
            2 -> SuspendLambda(captured as r0_2, continuation, 2)
            3 -> SuspendLambda(captured as h0_2, continuation, 3)
            4 -> SuspendLambda(captured as r0.g_2, continuation, 4)
            5 -> SuspendLambda(captured as v0_2, continuation, 5)
            6 -> SuspendLambda(captured as kotlin.coroutines.jvm.internal.SuspendLambda as Function1<Any?, Any?>, continuation)
            7 -> SuspendLambda(captured as TrailerPlayer, continuation, 7)
            8 -> SuspendLambda(captured as v.c0_2, continuation, 8)
            9 -> SuspendLambda(captured as j0_2, continuation, 9)
            10 -> SuspendLambda(captured as a1_2, continuation, 10)
            11 -> SuspendLambda(captured as b1_2, continuation, 11)
            // The receiver becomes captured here, and the kind 12 body reads it as its scope.
            12 -> {
                val lambda = SuspendLambda(2, continuation)
                lambda.captured = value
                lambda
            }
            else -> SuspendLambda(captured as z2.c_2, continuation, 13)
        } as Continuation<Unit>
    }

    /**
     * result carries the value or failure of the last suspending call; getOrThrow rethrows a
     * failure before any step continues.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                result.getOrThrow()
                (captured as b0_2).k(label)
                return Unit
            }
            1 -> {
                result.getOrThrow()
                val state = captured as e0.w_2
                val index = label
                // Worked case: with index 5, if position.b.h() is 5 and position.c.h() is 0, the
                // prefetch reset is skipped; any other pair calls prefetch.d() and clears
                // prefetch.b first.
                val position: t_2 = state.d
                if (position.b.h() != index || position.c.h() != 0) {
                    val prefetch: f0.w_2 = state.m
                    prefetch.d()
                    prefetch.b = null
                }
                // Offset 0 goes with the index, and e is cleared after the move.
                position.a(index, 0)
                position.e = null
                // remeasurement may be null, in which case no k() call is made.
                val remeasurement: g0_2? = state.j
                if (remeasurement != null) {
                    remeasurement.k()
                }
                return Unit
            }
            2 -> {
                val owner = captured as r0_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val handler: PointerInputEventHandler = owner.y_2
                        // Set before the start, so a later resume hits the 1, 2 branch and then
                        // returns Unit.
                        label = 2
                        // handler becomes the receiver of owner.invoke(). The block is started
                        // without interception, so when it completes at once, control falls
                        // through to return Unit.
                        val start: suspend () -> Any? = { with(handler) { owner.invoke() } }
                        if (start.startCoroutineUninterceptedOrReturn(this) === suspended) return suspended
                    }
                    1, 2 -> result.getOrThrow()
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            3 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val animationState = (captured as h0_2).k as t.j_2
                        // Builds the spec from the values 1 and 0.5F, and the call below passes
                        // 0.0F as the target with this spec.
                        val spec: i0_2 = t.d_2.k(1, 0.5F)
                        label = 1
                        if (t.d_2.e(animationState, 0.0F, spec, true, null, this, 8) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            4 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val owner = captured as r0.g_2
                        label = 1
                        // Hands cb.s_2(owner, null, 2) to y9.z_2.f with this instance as the
                        // continuation; a suspended result is passed up.
                        if (y9.z_2.f(cb.s_2(owner, null, 2), this) === suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            5 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val owner = captured as v0_2
                        label = 1
                        // A fresh f0_2 is shared with the collector, which also receives owner.
                        // The result of ba.u_2.i is not checked: the body returns
                        // COROUTINE_SUSPENDED, and completion arrives as a resume at label 1.
                        val state = f0_2()
                        val flow: ba.u_2 = owner.a.a
                        val collector = ba.c_2(2, state, owner)
                        ba.u_2.i(flow, collector, this)
                        return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            6 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val block = captured as kotlin.coroutines.jvm.internal.SuspendLambda
                        label = 1
                        if ((block as Function1<Any?, Any?>).invoke(this) === suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            7 -> {
                val owner = captured as TrailerPlayer
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        label = 1
                        // Suspends on y9.z_2.g with 6500L and continues after it at label 1.
                        if (y9.z_2.g(6500L, this) === suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
                // ready becomes true only if soundOn holds true when the wait ends; otherwise
                // neither value is changed.
                if (owner.soundOn.value as Boolean) owner.ready.value = true
                return Unit
            }
            8 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Three fresh holders go to the collector together with owner. As in kind
                        // 5, the body returns COROUTINE_SUSPENDED no matter what ba.u_2.i returns.
                        val firstRef = kotlin.jvm.internal.s_2()
                        val secondRef = kotlin.jvm.internal.s_2()
                        val thirdRef = kotlin.jvm.internal.s_2()
                        val owner = captured as v.c0_2
                        val flow: ba.u_2 = owner.w.a
                        val collector = ca.g_2(firstRef, secondRef, thirdRef, owner, 2)
                        label = 1
                        ba.u_2.i(flow, collector, this)
                        return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            9 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val owner = captured as j0_2
                        label = 1
                        if (q9.a_2.h(owner, null, this) === suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            10 -> {
                val owner = captured as a1_2
                // Trace: label 0 waits on channel G before entering the loop. Label 1 resumes
                // after that wait and goes straight into the loop. Label 2 resumes after a frame
                // wait, calls d() on any pending B, then waits on G again before looping.
                var awaitFirst = true
                when (label) {
                    0 -> result.getOrThrow()
                    1 -> {
                        result.getOrThrow()
                        awaitFirst = false
                    }
                    2 -> {
                        result.getOrThrow()
                        val pending: k1_2? = owner.B
                        if (pending != null) {
                            (pending as m1_2).d()
                        }
                    }
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
                if (awaitFirst) {
                    val channel: aa.c_2? = owner.G
                    if (channel != null) {
                        label = 1
                        if (channel.p(this) === suspended) return suspended
                    }
                }
                // Runs until it suspends; never completes on its own
                while (true) {
                    // A frame wait happens only while B is non-null. If G is null, the loop keeps
                    // running without suspending until one of them is set.
                    if (owner.B != null) {
                        val onFrame = t0.i0_2(18)
                        label = 2
                        // break leaves the loop with label 2 already stored, and the method then
                        // returns COROUTINE_SUSPENDED.
                        if (u0.p_2.s(context).d(i1.a_2(onFrame, 1), this) === suspended) break
                        val pending: k1_2? = owner.B
                        if (pending != null) {
                            (pending as m1_2).d()
                        }
                    }
                    val channel: aa.c_2? = owner.G
                    if (channel != null) {
                        label = 1
                        if (channel.p(this) === suspended) break
                    }
                }
                return suspended
            }
            11 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val channel: aa.c_2 = (captured as b1_2).g
                        label = 1
                        // Unlike the other kinds, this one returns the awaited value itself:
                        // directly when the call completes, and from the result at label 1 after a
                        // resume.
                        return y9.z_2.f(ab.n_2(channel, null, 28), this)
                    }
                    1 -> return result.getOrThrow()
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
            }
            12 -> {
                // Both entry labels recover the scope from captured, which is why it is stored
                // before each suspension below.
                val scope: y9.x_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        scope = captured as y9.x_2
                    }
                    1 -> {
                        scope = captured as y9.x_2
                        result.getOrThrow()
                    }
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
                // Loops for as long as y9.z_2.p on scope.r() is true, with one suspending call on
                // the context's u0.p_2.s element per pass; it returns Unit once the check fails.
                while (y9.z_2.p(scope.r())) {
                    val onFrame = t0.i0_2(18)
                    // Saved so the label 1 branch can recover the scope after a resume.
                    captured = scope
                    label = 1
                    if (u0.p_2.s(context).d(onFrame, this) === suspended) return suspended
                }
                return Unit
            }
            else -> {
                // Runs for kind 13, which create also builds for any kind it does not list.
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val owner = captured as z2.c_2
                        label = 1
                        // Waits on owner.a, and a resume at label 1 then ends with Unit.
                        if (owner.a(this) === suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException(
                        "call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }
}
