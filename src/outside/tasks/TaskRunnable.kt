/*
 * Runs one of twenty-one branches chosen by an integer id. Each branch casts the three stored
 * arguments to the types it expects and calls into other code with them. A caller packs the
 * arguments and id at construction, and whatever receives the object as a Runnable then calls run;
 * no state is kept between runs beyond the fields. Several branches report failures to a result
 * holder instead of throwing. Others share a lock, a flag or a counter with other code, so their
 * order of steps matters.
 */
package tasks

import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import android.view.ActionMode
import android.view.KeyEvent

import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor

import livekit.org.webrtc.EglRenderer
import livekit.org.webrtc.VideoFileRenderer
import livekit.org.webrtc.VideoFrame

import tv.dorvonor.core.call.CallEngine
import tv.dorvonor.core.call.CallSnapshot
import tv.dorvonor.core.play.PlayerActivity
import tv.dorvonor.core.room.RoomSession
import tv.dorvonor.core.room.SourcePinWatcher
import tv.dorvonor.core.ui.CallBar

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A [Runnable] that performs one of several tasks, selected by [taskId], on up to three arguments.
 */
class TaskRunnable(
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val taskId: Int
) : Runnable {
    /**
     * Dispatches on taskId. Each branch casts with as, so arguments that do not match the id throw
     * ClassCastException before that branch calls anything.
     */
    override fun run() {
        when (taskId) {
            0 -> {
                val arg1 = arg1 as a5.b_2
                val arg2 = arg2 as a.a_2
                val arg3 = arg3 as ThreadPoolExecutor

                try {
                    // Throws when no font provider is found, so the catch below reports a missing
                    // provider the same way as any other failure.
                    val fontProviderResult = u6.f_2.w(arg1.a_3)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val emojiCompat = fontProviderResult.a as g4.t_2
                    // Sets the executor while holding the lock object d, so other code that
                    // synchronizes on d reads a consistent value.
                    synchronized(emojiCompat.d) {
                        emojiCompat.f = arg3
                    }
                    fontProviderResult.a.a(g4.n_2(arg2, arg3))
                } catch (t: Throwable) {
                    // Any failure is passed to arg2 and the executor is shut down, so the pool
                    // stops accepting work after loading has failed.
                    arg2.A(t)
                    arg3.shutdown()
                }
            }
            1 -> {
                EglRenderer.f(arg1 as EglRenderer, arg2 as CountDownLatch, arg3 as EglRenderer.FrameListener)
            }
            2 -> {
                EglRenderer.b(arg1 as EglRenderer, arg2 as CountDownLatch, arg3 as EglRenderer.RenderListener)
            }
            3 -> {
                VideoFileRenderer.c(arg1 as VideoFileRenderer, arg2 as VideoFrame.I420Buffer, arg3 as VideoFrame)
            }
            4 -> {
                val toolbar = arg1 as n0.g_2
                val menuCallback = arg2 as n0.d_2
                val callback = arg3 as n0.e_2
                // Starts a floating action mode on the view held in toolbar.a, wrapping
                // menuCallback in n0.m_2.
                val mode: ActionMode? = toolbar.a.startActionMode(n0.m_2(menuCallback), ActionMode.TYPE_FLOATING)
                if (toolbar.h == mode) {
                }
                // A null mode means none was started, and only then is the callback closed.
                if (mode == null) {
                    callback.close()
                }
            }
            5 -> {
                val arg1 = arg1 as s8.a0_2
                val arg2 = arg2 as s8.g0_2
                val arg3 = arg3 as s8.r_2

                val sourceResult : Any?
                try {
                    sourceResult = q9.a_2.s(arg1)
                } catch (cancellationException: CancellationException) {
                    // Cancellation is passed on as a cancel call rather than reported as an error.
                    arg2.cancel(false)
                    return
                } catch (executionException: ExecutionException) {
                    val cause = executionException.cause
                    arg2.l(cause ?: executionException)
                    return
                } catch (runtimeException: RuntimeException) {
                    arg2.l(runtimeException)
                    return
                } catch (error: Error) {
                    arg2.l(error)
                    return
                }
                // The transform runs in its own try, so an exception thrown by arg3 is also
                // reported through l instead of escaping run.
                try {
                    arg2.m(arg3.apply(sourceResult))
                } catch (throwable: Throwable) {
                    arg2.l(throwable)
                }
            }
            6 -> {
                val arg1 = arg1 as s8.g0_2
                val arg2 = arg2 as c.d_2
                val arg3 = arg3 as t6.o4_2
                try {
                    // The work in arg2 runs only while arg1.i is not an s8.b_2. After it runs,
                    // arg3 is handed to k, and a throw from either step goes to l.
                    val shouldRun = !(arg1.i is s8.b_2)
                    if (shouldRun) {
                        arg2.run()
                        arg1.k(arg3)
                    }
                } catch (th: Throwable) {
                    arg1.l(th)
                }
            }
            7 -> {
                val arg1 = arg1 as a3.o_2
                val arg2 = arg2 as t6.f2_2
                val arg3 = arg3 as t6.h_2

                val task = c.d_2(18, arg1, arg3)
                s4.l0_2.J(arg2.l, task)
            }
            8 -> {
                val arg1 = arg1 as t6.u_2
                val arg2 = arg2 as String
                val arg3 = arg3 as Bundle

                // Looks for a command whose a is 0 and whose b equals the name in arg2. The search
                // uses impl.v when impl.p() is true, and the set in t6.l4_2.b otherwise.
                arg1.K0()
                val impl = arg1.c
                val commands = if (!impl.p()) {
                    t6.l4_2.b
                } else {
                    impl.v
                }
                var containsMapping = false

                for (element in commands.a.g_3()) {
                    val command = element as t6.j4_2
                    if (command.a == 0 && command.b.equals(arg2)) {
                        containsMapping = true
                        break
                    }
                }

                // The command is sent when it was found above or when t6.d_2.m accepts the name;
                // otherwise the branch does nothing. For example, with impl.p() false, a name
                // accepted only by t6.d_2.m still gets a future, built from t6.o4_2(-100) instead
                // of from impl.I.
                if (containsMapping || t6.d_2.m(arg2)) {
                    val sessionCommand = t6.j4_2(arg2, arg3)
                    arg1.K0()

                    val future: s8.a0_2 = if (impl.p()) impl.I(sessionCommand, arg3) else q9.a_2.w(t6.o4_2(-100))
                    val callback = da.t_2(arg2, 4)

                    future.a(s8.v_2(0, future, callback), s8.s_2.INSTANCE)
                }
            }
            9 -> {
                val controller = arg1 as t6.f2_2
                val atomicStop = arg2 as AtomicBoolean
                val countDownLatch = arg3 as CountDownLatch
                // Hands controller.u to controller.t.E first, and only when it is set.
                val u = controller.u
                if (u != null) {
                    controller.t.E(u)
                }
                // compareAndSet lets only the first run sharing this AtomicBoolean call P and E0.
                // Later runs skip them but still count down, so a thread waiting on the latch is
                // released every time.
                if (atomicStop.compareAndSet(false, true)) {
                    controller.h.P()
                    controller.g.E0()
                }
                countDownLatch.countDown()
            }
            10 -> {
                val task = arg1 as t6.a2_2
                val info = arg2 as t6.u1_2
                val keyEvent = arg3 as KeyEvent
                // When task.b.k accepts info, the key event goes through task.b. Otherwise
                // target.I receives info.a. task.a is cleared in both cases.
                if (task.b.k(info)) {
                    task.b.b(keyEvent, false, false)
                } else {
                    val target = task.b.h
                    target.I(1, t6.g2(target, 1), info.a, true)
                }
                task.a = null
            }
            11 -> {
                val controller = arg1 as t6.f2_2
                val connection: t6.c2_2 = arg2 as t6.c2_2
                val listener = arg3 as t6.v1_2
                // The calls to x and t6.c4.n happen only while controller.l() returns false.
                if (!controller.l()) {
                    controller.x()
                    val v1 = controller.t
                    t6.c4.n(v1, listener)
                }
            }
            12 -> {
                val playerActivity = arg1 as PlayerActivity
                val answer = arg2 as SourcePinWatcher.Answer
                val session = arg3 as RoomSession
                // The call takes session before answer, the reverse of the stored order.
                PlayerActivity.onSourcePinAnswer(playerActivity, session, answer)
            }
            13 -> {
                val bar = arg1 as CallBar
                CallBar.applySnapshot(bar, arg2 as CallEngine, arg3 as CallSnapshot)
            }
            14 -> {
                val n = arg1 as w4.n0_2
                val listBuilder = arg2 as n8.j0_2
                val periodId = arg3 as d5.c0_2

                val m0 = n.c;
                // r is the built list. e and f change only when r has at least one element, so an
                // empty list keeps their earlier values, and those values feed the creation of d
                // below when d is still null.
                val r = listBuilder.f()
                val mediaGoogle = m0.d;

                mediaGoogle.b = n8.m0_2.j(r);

                if (!r.isEmpty()) {
                    mediaGoogle.e = r[0] as d5.c0_2;
                    mediaGoogle.f = periodId;
                }
                if (mediaGoogle.d == null) {
                    mediaGoogle.d = b5.o_2.d(m0.g, mediaGoogle.b as n8.m0_2, mediaGoogle.e as d5.c0_2?, mediaGoogle.a as p4.g1_2?);
                }
                mediaGoogle.i(m0.g.r0())
            }
            15 -> {
                val forwarder = arg1 as w4.s0_2
                // The pair's first value is read as an Int? and its second as a d5.c0_2?. Both go
                // with the payload to the listener forwarder.b.i; the next two branches follow the
                // same shape.
                val pair = (arg2 as Pair<*, *>)
                val exception = arg3 as Exception
                forwarder.b.i.j(pair.first as Int?, pair.second as d5.c0_2?, exception)
            }
            16 -> {
                val forwarder = arg1 as w4.s0_2
                val pair = (arg2 as Pair<*, *>)
                val q = arg3 as d5.y
                val eventListener = forwarder.b.i
                eventListener.e(pair.first as Int?, pair.second as d5.c0_2?, q)
            }
            17 -> {
                val forwarder = arg1 as w4.s0_2
                val pair = (arg2 as Pair<*, *>)
                val q = arg3 as z4.q_2
                forwarder.b.i.d(pair.first as Int?, pair.second as d5.c0_2?, q)
            }
            18 -> {
                val audioTrack = arg1 as AudioTrack
                val audioTrackThread = arg2 as Handler
                val conditionVariable = arg3 as s4.r_2
                // The finally block runs even when flush or release throws, so the signal and the
                // counter decrement below always happen.
                try {
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // The signal to conditionVariable is posted only while the handler's looper
                    // thread is still alive.
                    if (audioTrackThread.looper.thread.isAlive) {
                        audioTrackThread.post(y3.q_2(2, conditionVariable))
                    }
                    // Decrements the shared count under the lock s. When the count reaches zero,
                    // the executor t is shut down and cleared; t!! throws if t is already null at
                    // that point.
                    synchronized(y4.d0_2.s) {
                        y4.d0_2.u--
                        if (y4.d0_2.u == 0) {
                            y4.d0_2.t!!.shutdown()
                            y4.d0_2.t = null
                        }
                    }
                }
            }
            19 -> {
                val arg1 = arg1 as z4.l_2
                val arg2 = arg2 as z4.m_2
                val arg3 = arg3 as Exception
                arg2.j(arg1.a, arg1.b, arg3)
            }
            else -> {
                // Any taskId outside 0 to 19, including negative values, reaches this branch,
                // which expects a z4.q_2 as arg3.
                val arg1 = arg1 as z4.l_2
                val arg2 = arg2 as z4.m_2
                val arg3 = arg3 as z4.q_2
                arg2.d(arg1.a, arg1.b, arg3)
            }
        }
    }

    /**
     * Builds a branch-8 runnable. The first parameter only selects this overload and is dropped.
     */
    constructor(ignored: t6.p1_2, controller: t6.u_2, command: String, extras: Bundle) : this(controller, command, extras, 8)
}
